package codec;

/**
 * XOR encoding/decoding with a cycling key.
 */
public class XorCodec {

    /**
     * XORs the byte array in-place with a cycling key.
     *
     * @param data bytes to encode
     * @param key cycling key string
     * @return encoded bytes (same array modified)
     */
    public static byte[] xorInPlace(byte[] data, String key) {
        final int dataLength = data.length;
        final int keyLength = key.length();

        for (int i = 0; i < dataLength; i++) {
            data[i] ^= key.charAt(i % keyLength);
        }

        return data;
    }

    /**
     * Decodes XOR-encoded bytes into a string. XOR is symmetric so same operation as encode.
     *
     * @param encoded XOR-encoded bytes
     * @param key cycling key string
     * @return decoded string
     */
    public static String decode(byte[] encoded, String key) {
        final int dataLength = encoded.length;
        final int keyLength = key.length();

        for (int i = 0; i < dataLength; i++) {
            encoded[i] ^= key.charAt(i % keyLength);
        }

        return new String(encoded);
    }
}
