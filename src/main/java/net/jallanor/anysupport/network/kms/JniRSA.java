/*
 * Holds an RSA key pair as strings, filled by generateKeyPair from the "crypt" native library,
 * which also encrypts and decrypts.
 */
package net.jallanor.anysupport.network.kms;

import java.util.StringTokenizer;

import unnamed.Logger;

public class JniRSA {
	private String publicKey = "";
	private String privateKey = "";

	public String getPublicKey(){
		return publicKey;
	}
	public void setPublicKey(String key) {
		this.publicKey=key;
	}

	public String getPrivateKey(){
		return privateKey;
	}
	public void setPrivateKey(String key) {
		this.privateKey=key;
	}

	public void generateKeyPair() {
		try{
			String key = RSAKeyGenerater(1024);
			// StringTokenizer treats each '#' as a delimiter, so the first two '#'-separated
			// tokens become the public and private key; a missing token throws, is logged, and
			// leaves any key not yet set unchanged.
			StringTokenizer token = new StringTokenizer(key,"##");
			setPublicKey(token.nextToken());
			setPrivateKey(token.nextToken());
		}catch(Exception e) {
			Logger.warn("JniRSA", e.toString());
		}
	}
	
	public native String RSAKeyGenerater(int keysize);
	public native String RSAEncrypt(String str, String publickey);
	public native String RSADecrypt(String str, String privatekey);

	static  {
		System.loadLibrary("crypt");
	}
	
}
