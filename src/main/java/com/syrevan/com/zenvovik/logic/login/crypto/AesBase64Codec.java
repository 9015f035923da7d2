package com.syrevan.com.zenvovik.logic.login.crypto;

import android.util.Base64;

import com.syrevan.com.zenvovik.logic.login.AccountLog;

/**
 * 采用AES加密后采用Base64加密
 */
public final class AesBase64Codec {

    /**
     * @param spkey 密钥拼接字符
     * @param value 加密数据
     * @return 加密结果
     */
    public static String encrypt(String spkey, String value) {
        String aesKey = spkey + com.cmcm.ad.utils.DeviceInfo.getAndroidId();
        aesKey = (aesKey + "_FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(0, 32);
        return encryptToBase64(aesKey, AccountLog.KEY_BYTES, value.getBytes());
    }

    /**
     * @param spkey 密钥拼接字符
     * @param value 加密数据
     * @return 解密敏感信息
     */
    public static String decrypt(String spkey, String value) {
        String aesKey = spkey + com.cmcm.ad.utils.DeviceInfo.getAndroidId();
        aesKey = (aesKey + "_FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(0, 32);
        return decryptFromBase64(aesKey, AccountLog.KEY_BYTES, value.getBytes());
    }

    /**
     * 1.Aes 加密
     * 2.Base64 编码
     *
     * @param key   密钥
     * @param ivBuf 偏移
     * @param data  明文
     * @return Base64加密密文
     */
    private static String encryptToBase64(String key, byte[] ivBuf, byte[] data) {
        byte[] encrypt = AesCipher.encrypt(key, ivBuf, data);
        if (encrypt == null) {
            return null;
        }
        String result;
        try {
            result = new String(Base64.encode(encrypt, Base64.CRLF));
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * 1.Base64 解密
     * 2.Aes 解密
     *
     * @param key   密钥
     * @param ivBuf 偏移
     * @param data  密文
     * @return 明文
     */
    private static String decryptFromBase64(String key, byte[] ivBuf, byte[] data) {
        byte[] decodeBase64 = Base64.decode(data, Base64.CRLF);
        if (decodeBase64 == null) {
            return null;
        }
        String result;
        try {
            result = new String(AesCipher.decrypt(key, ivBuf, decodeBase64));
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}
