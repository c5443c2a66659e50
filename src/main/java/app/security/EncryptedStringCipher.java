/*
 * Turns strings into Base64 ciphertext and back, using a Tink AEAD primitive held in one lazily
 * created shared instance. The constructor registers the AEAD configuration and asks
 * KeystoreKeyManager.ensureKey for a keystore key. It then builds an AndroidKeysetManager that
 * keeps its keyset in shared preferences, named using the package name and wrapped by that master
 * key. encrypt and decrypt both treat empty and null associated data alike by passing null, so
 * decryption needs the same associated data as encryption.
 */
package app.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;

import codec.XorCodec;

import com.google.crypto.tink.aead.AeadConfig;

import com.google.crypto.tink.subtle.Base64;

import com.google.crypto.tink.aead.AeadFactory;

import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

@RequiresApi(api = 23)
public class EncryptedStringCipher {

    private static final String KEYSET_PREF_NAME = XorCodec.decode(new byte[]{}, "");
    private static final String PREF_VALUE_NAME = XorCodec.decode(new byte[]{}, "");

    private static EncryptedStringCipher instance;

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored. If the constructor throws, instance stays null and the next call
     * tries again.
     */
    public static synchronized EncryptedStringCipher getInstance(Context context) throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new EncryptedStringCipher(context);
        }
        return instance;
    }

    private final Aead aead;
    private final String packageName;

    private EncryptedStringCipher(Context context) throws GeneralSecurityException, IOException {
        // Must run before AeadFactory.getPrimitive so the AEAD key types are registered.
        AeadConfig.register();

        this.packageName = context.getPackageName();


        // Generates the keystore key on first use and returns its alias, which is appended to form
        // the master key URI below.
        String masterKey = KeystoreKeyManager.ensureKey(KeystoreKeyManager.KEY_SPEC);

        // build() loads the keyset from preferences, or creates one from the template, and
        // getKeysetHandle hands it to the factory.
        aead = AeadFactory.getPrimitive(new AndroidKeysetManager.Builder()
                .withKeyTemplate(EncryptionSchemes.KeysetScheme.DEFAULT.getKeyTemplate())
                .withSharedPref(context, XorCodec.decode(new byte[]{}, "") + context.getPackageName(),  XorCodec.decode(new byte[]{}, "") + context.getPackageName())
                .withMasterKeyUri(XorCodec.decode(new byte[]{}, "") + masterKey)
                .build()
                .getKeysetHandle());
    }

    public String encrypt(String plainText, String assocData) throws GeneralSecurityException {
        // The UTF-8 bytes of plainText are sealed, and the ciphertext bytes are Base64-encoded for
        // storage as text.
        byte[] cipherText = aead.encrypt(plainText.getBytes(StandardCharsets.UTF_8),
                TextUtils.isEmpty(assocData) ? null : assocData.getBytes(StandardCharsets.UTF_8));
        return Base64.encode(cipherText);
    }

    public String decrypt(String cipherText, String assocData) throws GeneralSecurityException {
        // Throws GeneralSecurityException if the ciphertext was altered or the associated data
        // differs from what encrypt used.
        byte[] plainText = aead.decrypt(Base64.decode(cipherText, Base64.DEFAULT), TextUtils.isEmpty(assocData) ? null : assocData.getBytes(StandardCharsets.UTF_8));
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plainText)).toString();
    }
}
