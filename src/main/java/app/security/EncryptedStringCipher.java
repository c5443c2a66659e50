package app.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import cipher.AeadCipher;

import codec.XorCodec;

import config.CryptoConfig;

import encoding.Base64Coder;

import factory.AeadCipherFactory;

import keyset.KeysetManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

@RequiresApi(api = 23)
public class EncryptedStringCipher {

    private static final String KEYSET_PREF_NAME = XorCodec.decode(new byte[]{}, "");
    private static final String PREF_VALUE_NAME = XorCodec.decode(new byte[]{}, "");

    private static EncryptedStringCipher instance;

    public static synchronized EncryptedStringCipher getInstance(Context context) throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new EncryptedStringCipher(context);
        }
        return instance;
    }

    private final AeadCipher aead;
    private final String packageName;

    private EncryptedStringCipher(Context context) throws GeneralSecurityException, IOException {
        CryptoConfig.register();

        this.packageName = context.getPackageName();


        String masterKey = KeystoreKeyManager.ensureKey(KeystoreKeyManager.KEY_SPEC);

        EncryptionSchemes.ValueScheme keyTemplate = EncryptionSchemes.ValueScheme.DEFAULT;
        aead = AeadCipherFactory.create(new KeysetManager.Builder()
                .withKeyTemplate(EncryptionSchemes.KeysetScheme.DEFAULT.getKeyTemplate())
                .withSharedPref(context, XorCodec.decode(new byte[]{}, "") + context.getPackageName(),  XorCodec.decode(new byte[]{}, "") + context.getPackageName())
                .withMasterKey(XorCodec.decode(new byte[]{}, "") + masterKey)
                .build()
                .getKeysetHandle());
    }

    public String encrypt(String plainText, String assocData) throws GeneralSecurityException {
        byte[] cipherText = aead.encrypt(plainText.getBytes(StandardCharsets.UTF_8),
                TextUtils.isEmpty(assocData) ? null : assocData.getBytes(StandardCharsets.UTF_8));
        return Base64Coder.encode(cipherText);
    }

    public String decrypt(String cipherText, String assocData) throws GeneralSecurityException {
        byte[] plainText = aead.decrypt(Base64Coder.decode(cipherText, 0), TextUtils.isEmpty(assocData) ? null : assocData.getBytes(StandardCharsets.UTF_8));
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plainText)).toString();
    }
}
