/*
 * Wraps a symmetric block cipher whose algorithm and transformation names are recovered at run
 * time by XorCipher from hex strings. The constructor generates a random 128-bit key, and setKeys
 * can later replace the key and IV from 64 hex characters. encrypt and decrypt each build a fresh
 * Cipher from whatever keySpec and ivSpec are current, so a key change applies from the next call
 * on. toHex and parseHex convert between bytes and the hex text used by setKeys, getKeyHex and
 * getIvHex.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private String encodedAlgorithm = "002f37";
    private String encodedCipherSpec = "002f37492f2d235c2a033b070e17055c26";
    private String encodedKey = "Ajdflkasdlkfjsl2";
    private KeyGenerator keyGen;
    private SecretKey secretKey;
    private byte[] keyBytes;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private XorCipher xorCipher;
    /**
     * Static, so every instance's initial IV is built from this one array until setKeys replaces
     * it.
     */
    private static byte[] ivBytes = new byte[16];

    public AesCipher() throws Exception {
        xorCipher = new XorCipher();
        
        keyGen = KeyGenerator.getInstance(xorCipher.decryptString(encodedAlgorithm, encodedKey));
        // 128 bits is 16 bytes, the same size setKey parses from 32 hex digits.
        keyGen.init(128);
        secretKey = keyGen.generateKey();
        keyBytes = secretKey.getEncoded();

        keySpec = new SecretKeySpec(keyBytes, xorCipher.decryptString(encodedAlgorithm, encodedKey));

        Cipher cipher = Cipher.getInstance(xorCipher.decryptString(encodedCipherSpec, encodedKey));
        ivSpec = new IvParameterSpec(ivBytes);
    }
    
    /**
     * Characters 0 to 31 become the 16-byte key and 32 to 63 the 16-byte IV. Input shorter than 64
     * characters makes substring throw, and characters after the 64th are ignored.
     */
    public void setKeys(final String keys) {
        setKey(keys.substring(0, 32));
        setIv(keys.substring(32, 64));
    }

    private void setKey(final String keyString) {
        keySpec = null;
        keySpec = new SecretKeySpec(parseHex(keyString, 16), xorCipher.decryptString(encodedAlgorithm, encodedKey));
    }

    private void setIv(final String IV) {
        ivSpec = null;
        ivSpec = new IvParameterSpec(parseHex(IV, 16));
    }

    /**
     * Returns the plaintext, or null when the cipher can't be built, the key or IV is rejected, or
     * the input has a bad length or padding. Failures are only printed, never thrown.
     */
    public byte[] decrypt(final byte[] encrypted) {
        byte[] bytes = null;
        ByteBuffer buf = ByteBuffer.wrap(encrypted);
        buf.get(encrypted);
        
        try {
            Cipher cipher = Cipher.getInstance(xorCipher.decryptString(encodedCipherSpec, encodedKey));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            bytes = cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        
        return bytes;
    }
    
    /**
     * Same flow as decrypt in ENCRYPT_MODE, also returning null on any of the listed failures.
     */
    public byte[] encrypt(final byte[] plain) {
        byte[] bytes = null;
        try {
            Cipher cipher = Cipher.getInstance(xorCipher.decryptString(encodedCipherSpec, encodedKey));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            bytes = cipher.doFinal(plain);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public String getKeyHex() {
        return toHex(keySpec.getEncoded());
    }

    public String getIvHex() {
        return toHex(ivSpec.getIV());
    }

    /**
     * Reads fixed-width groups: two characters per byte for radix 16, three for radix 8 or 10.
     * Each value is narrowed to a byte, so "0aff" gives {0x0a, -1}. A null input returns null.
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
        // A single leftover hex digit is rejected. A group that doesn't parse throws
        // NumberFormatException from Short.parseShort.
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

    public static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final StringBuffer buf = new StringBuffer();
        int i = 0;
        while (i < bytes.length) {
            // The 0xF0 mask keeps the sign bit out, so each byte gives exactly two lowercase
            // digits: (byte)0xA5 gives "a5" and 0x05 gives "05".
            buf.append(Integer.toString((bytes[i] & 0xF0) >> 4, 16));
            buf.append(Integer.toString(bytes[i] & 0xF, 16));
            ++i;
        }
        return buf.toString();
    }
}
