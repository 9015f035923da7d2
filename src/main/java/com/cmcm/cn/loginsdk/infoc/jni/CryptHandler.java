/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. The same key2 bytes
 * build the key through InfocKeyProvider and also serve as the initialization vector. Both methods
 * return null instead of throwing when any step fails.
 */
package com.cmcm.cn.loginsdk.infoc.jni;

import com.cmcm.cn.loginsdk.infoc.crypto.InfocKeyProvider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class CryptHandler {

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 加密
     *
     * @param key2 密钥
     * @param data 内容
     * @return 加密结果
     */
    public static byte[] encrypt(byte[] key2, byte[] data) {
        byte[] resultArray = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // AES in CBC mode rejects an IV that is not 16 bytes long, so key2 must be exactly 16
            // bytes or init throws and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, InfocKeyProvider.createKey(key2),
                    new javax.crypto.spec.IvParameterSpec(key2));
            resultArray = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the cipher lookup, init or doFinal threw, so callers must check for null
        // before using the result.
        return resultArray;
    }

    /**
     * 解密
     *
     * @param key2 密钥
     * @param data 内容
     * @return 解密结果
     */
    public static byte[] decrypt(byte[] key2, byte[] data) {
        byte[] resultArray = null;

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, InfocKeyProvider.createKey(key2),
                    new javax.crypto.spec.IvParameterSpec(key2));
            // A wrong key or corrupted or unpadded input makes doFinal throw, which also yields
            // null.
            resultArray = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultArray;
    }

}
