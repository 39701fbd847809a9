/*
 * Holds a fixed 32-byte key and two blobs. The key's 64 hex digits go through setKeys, which
 * splits them into a 16-byte key and a 16-byte IV, and decryption is delegated to that AesCipher.
 */
package unnamed;

public class KeyVault {

    private byte[] primaryKey;
    private byte[] secretBlob;
    private byte[] ivBlob;
    private AesCipher cipher;

    public KeyVault() throws Exception {
        primaryKey = new byte[32];
        
        secretBlob = new byte[128];
        
        ivBlob = new byte[35];
     
        cipher = new AesCipher();
        cipher.setKeys(AesCipher.toHex(primaryKey));
    }
    
    public byte[] decrypt(byte[] buf) {
        return cipher.decrypt(buf);
    }
    
    public byte[] getSecretBlob() {
        return secretBlob;
    }
    
    public byte[] getIvBlob() {
        return ivBlob;
    }
}
