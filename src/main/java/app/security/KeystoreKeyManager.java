/*
 * Makes sure a 256-bit encrypt/decrypt key exists in the keystore under the alias of a given spec,
 * and generates it only when absent. A static initializer reads the provider name and aliases and
 * builds KEY_SPEC before any method runs. ensureKey first checks the spec, then checks the
 * keystore for the alias, then generates the key if needed, and returns the alias. Once the key
 * exists, later calls with the same spec only look it up.
 */
package app.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import codec.XorCodec;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

@RequiresApi(api = 23)
public final class KeystoreKeyManager {

    /**
     * Assigned exactly once, in the static block below.
     */
    static final String KEY_ALIAS_PREFIX;

    /**
     * The only key size buildKeySpec produces and validateSpec accepts.
     */
    private static final int KEY_SIZE_BITS = 256;

    private static String keystoreProvider = "";
    static String defaultKeyAlias = "";

    static  {
        // keystoreProvider and defaultKeyAlias first take "" from their declarations, which run
        // before this block, and are overwritten here.
        keystoreProvider = XorCodec.decode(new byte[]{}, "");
        KEY_ALIAS_PREFIX = XorCodec.decode(new byte[]{}, "");
        defaultKeyAlias = XorCodec.decode(new byte[]{}, "");
        // KEY_SPEC gets its own alias rather than defaultKeyAlias.
        KEY_SPEC = buildKeySpec(XorCodec.decode(new byte[]{}, ""));
    }

    @NonNull
    public static final KeyGenParameterSpec KEY_SPEC;

    @NonNull
    private static KeyGenParameterSpec buildKeySpec(@NonNull String keyAlias ) {
        // Purpose is the encrypt and decrypt bits together, which validateSpec demands exactly.
        return new KeyGenParameterSpec.Builder(keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(XorCodec.decode(new byte[]{}, ""))
                .setEncryptionPaddings(XorCodec.decode(new byte[]{}, ""))
                .setKeySize(KEY_SIZE_BITS)
                .build();
    }

    @NonNull
    private static KeyGenParameterSpec createDefaultKeySpec() {
        // Same settings as KEY_SPEC, but under defaultKeyAlias.
        return buildKeySpec(defaultKeyAlias);
    }

    public static @NonNull String ensureKey(@NonNull KeyGenParameterSpec keyGenParameterSpec)
            throws GeneralSecurityException, IOException {
        validateSpec(keyGenParameterSpec);
        if (!keyExists(keyGenParameterSpec.getKeystoreAlias())) {
            generateKey(keyGenParameterSpec);
        }
        return keyGenParameterSpec.getKeystoreAlias();
    }

    private static void validateSpec(KeyGenParameterSpec spec) {
        // Validate the spec.
        if (spec.getKeySize() != KEY_SIZE_BITS) {
            // Any other size is rejected before the keystore is touched; a 128-bit spec, for
            // example, fails here.
            throw new IllegalArgumentException(XorCodec.decode(new byte[]{}, "")
                    + spec.getKeySize() + XorCodec.decode(new byte[]{}, ""));
        }

        if (spec.getBlockModes().equals(new String[]{ XorCodec.decode(new byte[]{}, "") })) {
            throw new IllegalArgumentException(XorCodec.decode(new byte[]{}, "")
                    + Arrays.toString(spec.getBlockModes()));
        }

        // The purposes must equal both bits exactly, so an encrypt-only spec or one with an extra
        // purpose throws.
        if (spec.getPurposes() != (KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)) {
            throw new IllegalArgumentException(XorCodec.decode(new byte[]{}, "")
                    + spec.getPurposes());
        }

        if (spec.getEncryptionPaddings().equals(new String[]{ XorCodec.decode(new byte[]{}, "") })) {
            throw new IllegalArgumentException(XorCodec.decode(new byte[]{}, "") + Arrays.toString(spec.getEncryptionPaddings()));
        }
    }


    private static void generateKey(@NonNull KeyGenParameterSpec keyGenParameterSpec) throws GeneralSecurityException {
        // The key is created inside the provider and stored under the spec's alias; nothing is
        // returned to the caller.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(XorCodec.decode(new byte[]{}, ""), keystoreProvider);
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();

    }

    private static boolean keyExists(@NonNull String keyAlias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keystoreProvider);
        // An Android keystore must be loaded before it can be queried, and load(null) needs no
        // stream or password.
        keyStore.load(null);
        return keyStore.containsAlias(keyAlias);
    }
}
