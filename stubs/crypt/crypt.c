/*
 * Stand-in for the native library "crypt" that JniRSA loads: RSA key pairs, encryption and
 * decryption, handed on to OpenSSL. Keys travel as PEM text (SubjectPublicKeyInfo and PKCS#8),
 * a key pair as "public##private"; ciphertext as base64 of RSA-OAEP (SHA-1). A failure gives "".
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>

static jstring text(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

static char *bio_text(BIO *bio) {
    char *data; long n = BIO_get_mem_data(bio, &data);
    char *out = malloc(n + 1); memcpy(out, data, n); out[n] = 0; return out;
}

JNIEXPORT jstring JNICALL Java_net_jallanor_anysupport_network_kms_JniRSA_RSAKeyGenerater(JNIEnv *env, jobject self, jint bits) {
    EVP_PKEY *key = EVP_RSA_gen((unsigned int) bits);
    if (!key) return text(env, "");
    BIO *pub = BIO_new(BIO_s_mem()), *priv = BIO_new(BIO_s_mem());
    PEM_write_bio_PUBKEY(pub, key);
    PEM_write_bio_PrivateKey(priv, key, NULL, NULL, 0, NULL, NULL);
    char *a = bio_text(pub), *b = bio_text(priv);
    char *pair = malloc(strlen(a) + strlen(b) + 3);
    strcpy(pair, a); strcat(pair, "##"); strcat(pair, b);
    jstring result = text(env, pair);
    free(a); free(b); free(pair); BIO_free(pub); BIO_free(priv); EVP_PKEY_free(key);
    return result;
}

/* encrypt (1) or decrypt (0) in with the PEM key; returns malloc'd bytes and their length */
static unsigned char *rsa(const char *pem, int encrypt, const unsigned char *in, size_t inlen, size_t *outlen) {
    BIO *bio = BIO_new_mem_buf(pem, -1);
    EVP_PKEY *key = encrypt ? PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL) : PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
    BIO_free(bio);
    if (!key) return NULL;
    unsigned char *out = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(key, NULL);
    if (ctx && (encrypt ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) > 0
            && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_OAEP_PADDING) > 0
            && (encrypt ? EVP_PKEY_encrypt(ctx, NULL, outlen, in, inlen) : EVP_PKEY_decrypt(ctx, NULL, outlen, in, inlen)) > 0) {
        out = malloc(*outlen + 1);
        if ((encrypt ? EVP_PKEY_encrypt(ctx, out, outlen, in, inlen) : EVP_PKEY_decrypt(ctx, out, outlen, in, inlen)) <= 0) {
            free(out); out = NULL;
        }
    }
    EVP_PKEY_CTX_free(ctx); EVP_PKEY_free(key);
    return out;
}

JNIEXPORT jstring JNICALL Java_net_jallanor_anysupport_network_kms_JniRSA_RSAEncrypt(JNIEnv *env, jobject self, jstring str, jstring publicKey) {
    const char *plain = (*env)->GetStringUTFChars(env, str, NULL), *pem = (*env)->GetStringUTFChars(env, publicKey, NULL);
    size_t n = 0;
    unsigned char *sealed = rsa(pem, 1, (const unsigned char *) plain, strlen(plain), &n);
    jstring result = text(env, "");
    if (sealed) {
        char *b64 = malloc(4 * ((n + 2) / 3) + 1);
        EVP_EncodeBlock((unsigned char *) b64, sealed, (int) n);
        result = text(env, b64);
        free(b64); free(sealed);
    }
    (*env)->ReleaseStringUTFChars(env, str, plain); (*env)->ReleaseStringUTFChars(env, publicKey, pem);
    return result;
}

JNIEXPORT jstring JNICALL Java_net_jallanor_anysupport_network_kms_JniRSA_RSADecrypt(JNIEnv *env, jobject self, jstring str, jstring privateKey) {
    const char *b64 = (*env)->GetStringUTFChars(env, str, NULL), *pem = (*env)->GetStringUTFChars(env, privateKey, NULL);
    size_t len = strlen(b64), n = 0;
    unsigned char *sealed = malloc(len + 1);
    int m = EVP_DecodeBlock(sealed, (const unsigned char *) b64, (int) len);
    while (m > 0 && len > 0 && b64[len - 1] == '=') { m--; len--; }
    unsigned char *plain = m > 0 ? rsa(pem, 0, sealed, (size_t) m, &n) : NULL;
    jstring result = text(env, "");
    if (plain) { plain[n] = 0; result = text(env, (char *) plain); free(plain); }
    free(sealed);
    (*env)->ReleaseStringUTFChars(env, str, b64); (*env)->ReleaseStringUTFChars(env, privateKey, pem);
    return result;
}
