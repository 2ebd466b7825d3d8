package com.Player.Source;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: a date and time (month 1-based).
 */
public class TDateTime {
    public int iYear, iMonth, iDay, iHour, iMinute, iSecond;
}
