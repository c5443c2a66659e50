/*
 * Names keyset schemes for Tink; DEFAULT yields Tink's AES-256-GCM AEAD key template.
 */
package app.security;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.aead.AesGcmKeyManager;

public final class EncryptionSchemes {
    private EncryptionSchemes() {
    }

    public enum KeysetScheme {
        DEFAULT;

        public KeyTemplate getKeyTemplate() {
            return AesGcmKeyManager.aes256GcmTemplate();
        }
    }
}
