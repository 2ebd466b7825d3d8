package com.Player.Source;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: a chunk of a downloaded file.
 */
public class TDownFrame {
    public int iLen;
    public byte[] iData;
}
