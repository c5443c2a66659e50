/*
 * Encrypts and decrypts strings with a javax.crypto Cipher whose key bytes come straight from a
 * caller-supplied string, and returns Base64 text. Both methods first bring the key to 16
 * characters, cutting longer keys and appending filler to shorter ones, so longer keys that share
 * their first 16 characters act alike. No exception escapes: each method prints the error and
 * returns null.
 */
package app.security;

import android.text.TextUtils;

import codec.XorCodec;

import com.google.crypto.tink.subtle.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LegacyAesCipher {
    public static String encrypt(String plainText, String key) {
        try {
            // An empty or null key prints a message and yields null without encrypting.
            if (TextUtils.isEmpty(key)) {
                System.out.print(XorCodec.decode(new byte[]{}, ""));
                return null;
            }
            // Truncate or pad the key to 16 characters.
            int keyLength = key.length();
            // A 20-character key keeps its first 16; for a 10-character key keyLength becomes 6
            // and the loop appends the filler six times.
            if (keyLength != 16) {
                if (keyLength > 16) {
                    key = key.substring(0, 16);
                } else if (keyLength < 16) {
                    keyLength = 16 - keyLength;
                    for (int i = 0;i < keyLength; i++) {
                        key = key + XorCodec.decode(new byte[]{}, "");
                    }
                }
            }
            // The normalized key's bytes become the secret key as is, with no derivation step.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(XorCodec.decode(new byte[]{}, "")), XorCodec.decode(new byte[]{}, ""));
            Cipher cipher = Cipher.getInstance(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // A null plainText throws here and is caught below, giving null.
            return Base64.encode(cipher.doFinal(plainText.getBytes(XorCodec.decode(new byte[]{}, ""))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String cipherText, String key) {
        try {
            // Truncate or pad the key to 16 characters.
            int keyLength = key.length();
            if (keyLength != 16) {
                if (keyLength > 16) {
                    key = key.substring(0, 16);
                } else if (keyLength < 16) {
                    // Must pad exactly as encrypt does, or the derived key differs and decryption
                    // fails.
                    keyLength = 16 - keyLength;
                    for (int i = 0;i < keyLength; i++) {
                        key = key + XorCodec.decode(new byte[]{}, "");
                    }
                }
            }
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(XorCodec.decode(new byte[]{}, "")), XorCodec.decode(new byte[]{}, ""));
            Cipher cipher = Cipher.getInstance(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encryptedBytes = Base64.decode(cipherText);
            // A wrong key or corrupt input fails in doFinal, is printed on one line and falls
            // through to return null.
            try {
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                return new String(decryptedBytes, XorCodec.decode(new byte[]{}, ""));
            } catch (Exception innerException) {
                System.out.println(innerException.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after either catch.
        return null;
    }
}
