/*
 * Holds two public string constants decoded once when the class loads; the public constructor does
 * nothing.
 */
package com.appsflyer.socket;

import codec.XorCodec;

public class SocketConstants {
    public static final String RELOGIN_DELAY_MSG;
    public static final String CFC_MISMATCH_MSG;
    static
    {
        RELOGIN_DELAY_MSG = XorCodec.decode(new byte[] {}, "");
        CFC_MISMATCH_MSG = XorCodec.decode(new byte[] {}, "");

    }

    public SocketConstants() {
    }
}
