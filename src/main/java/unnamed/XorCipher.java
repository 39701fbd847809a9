/*
 * Recovers text by XORing hex-decoded bytes with a repeating key and decoding the result with the
 * platform default charset. The key's bytes also come from that charset.
 */
package unnamed;

public class XorCipher {

    public String decryptString(final String target, final String key) {
        return new String(xor(parseHex(target, 16), key.getBytes()));
    }
    
    /**
     * The result has a's length, and b repeats: for a 3-byte a and a 16-byte b, only b[0] to b[2]
     * are used. A non-empty a with an empty b throws ArithmeticException from the modulo.
     */
    private byte[] xor(final byte[] a, final byte[] b) {
        final byte[] res = new byte[a.length];
        for (int i = 0; i < a.length; ++i) {
            res[i] = (byte)(a[i] ^ b[i % b.length]);
        }
        return res;
    }

    /**
     * Same as AesCipher.parseHex: two characters per byte for radix 16, three for radix 8 or 10,
     * and each value is narrowed to a byte.
     */
    public static byte[] parseHex(final String hex, final int radix) throws IllegalArgumentException, NumberFormatException {
        if (hex == null) {
            return null;
        }
        if (radix != 16 && radix != 10 && radix != 8) {
            throw new IllegalArgumentException("For input radix: \"" + radix + "\"");
        }
        final int stepSize = (radix == 16) ? 2 : 3;
        final int len = hex.length();
        if (len % stepSize == 1) {
            throw new IllegalArgumentException("For input string: \"" + hex + "\"");
        }
        final int plen = len / stepSize;
        final byte[] buf = new byte[plen];
        int x = 0;
        for (int i = 0; i < plen; ++i) {
            x = i * stepSize;
            buf[i] = (byte)Short.parseShort(hex.substring(x, x + stepSize), radix);
        }
        return buf;
    }
}
