// Stand-in for the outside security SDK (no registry serves it here): gives a server's answer back as text.
package com.pgl.sys.ces;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class a_2 {
    public static Object meta(int code, Context context, byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
