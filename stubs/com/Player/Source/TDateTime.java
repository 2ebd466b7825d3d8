package com.Player.Source;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: a date and time, passed to a
 * download; the stand-in reads none of it.
 */
public class TDateTime {
}
