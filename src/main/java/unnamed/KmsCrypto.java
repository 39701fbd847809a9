/*
 * Wraps an AES cipher and a native RSA helper behind one object; each method forwards to one of
 * them.
 */
package unnamed;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import net.jallanor.anysupport.network.kms.JniRSA;

//RSA 및 AES 암호화 관련 클래스
public class KmsCrypto {

    private AesCipher aesCipher;
    private JniRSA rsa;

    public KmsCrypto() throws Exception {
        aesCipher = new AesCipher();
        rsa = new JniRSA();
    }

    public void generateKeyPair() {
        rsa.generateKeyPair();
    }

    public String getPublicKey() {
        return rsa.getPublicKey();
    }

    public String getPrivateKey() {
        return rsa.getPrivateKey();
    }

    public String rsaDecrypt(String szgenHmAES, String privateKey) {
        return rsa.RSADecrypt(szgenHmAES,privateKey);
    }

    public String rsaEncrypt(String str,String publicKey) {
        return rsa.RSAEncrypt(str,publicKey);
    }

    public byte[] aesEncrypt(byte[] source) {
        return aesCipher.encrypt(source);
    }

    public byte[] aesDecrypt(byte[] source) {
        return aesCipher.decrypt(source);
    }

    /**
     * The session key string is the key hex followed directly by the IV hex. setSessionKey hands
     * its input to AesCipher.setKeys unchanged.
     */
    public String getSessionKey() throws InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        return aesCipher.getKeyHex() + aesCipher.getIvHex();
    }

    public void setSessionKey(String hexKey) {
        aesCipher.setKeys(hexKey);
    }
}
