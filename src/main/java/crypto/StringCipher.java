/*
 * Hands encoded bytes and a key to XorCodec.decode and returns its string.
 */
package crypto;

import codec.XorCodec;

public class StringCipher {
    public static String decrypt(byte[] encoded, String key) {
        return XorCodec.decode(encoded, key);
    }
}
