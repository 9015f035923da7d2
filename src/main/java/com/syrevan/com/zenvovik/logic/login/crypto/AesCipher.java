/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. The key comes from a
 * string, and the IV is the first block-size bytes of the given buffer. Both methods return null
 * on any failure instead of throwing.
 */
package com.syrevan.com.zenvovik.logic.login.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * @param key   密钥
     * @param ivBuf 偏移
     * @param data  明文
     * @return 密文
     */
    public static byte[] encrypt(String key, byte[] ivBuf, byte[] data) {

        Cipher cipher = null;
        try {
            cipher = Cipher
                    .getInstance("AES/CBC/PKCS5Padding");
            // The string's bytes in the platform default charset are the AES key, so they must be
            // 16, 24 or 32 bytes long or init() fails.
            byte[] rawKey = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
                    new IvParameterSpec(ivBuf, 0, cipher.getBlockSize()));
            // With padding, the output length rounds up to the next whole block: 20 plaintext
            // bytes give 32, and 16 give 32.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * @param key   密钥
     * @param ivBuf 偏移
     * @param data  密文
     * @return 明文
     */
    public static byte[] decrypt(String key, byte[] ivBuf, byte[] data) {

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] rawKey = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivBuf, 0,
                    cipher.getBlockSize()));
            // Fails, and so returns null, when the key or IV differs from encryption or the input
            // is not a whole number of blocks.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
