package com.cmcm.cn.loginsdk.util.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a third-party credential with the RSA public key shipped in the assets
 * (KEY_FILE_NAME: the Base64 X.509 key, PEM armour allowed), so that only the login server can
 * read it. The result is Base64.
 */
public final class AssetCipher {

    public static final String KEY_FILE_NAME = "login_public_key.pem";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private AssetCipher() {
    }

    public static PublicKey readKey(InputStream in) throws IOException, GeneralSecurityException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            String text = new String(out.toByteArray(), "UTF-8")
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            byte[] der = Base64.decode(text, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } finally {
            in.close();
        }
    }

    /**
     * Data longer than one RSA block is encrypted block by block and the blocks are joined.
     */
    public static String encrypt(PublicKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = cipher.getOutputSize(1) - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            byte[] part = cipher.doFinal(data, offset, Math.min(block, data.length - offset));
            out.write(part, 0, part.length);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
