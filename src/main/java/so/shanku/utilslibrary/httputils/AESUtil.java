/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using the fixed KEY and IV, and returns
 * the ciphertext as single-line Base64.
 */
package so.shanku.utilslibrary.httputils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES对称加密：GetDataUtil.encryptDoPost 加密请求参数用
 */
public class AESUtil {

    // 密钥和偏移量（16位），服务端用同样的值解密
    private static final String KEY = "ShelGojSmaEpr251";
    /**
     * The IV must be exactly 16 bytes and the key 16, 24 or 32 bytes, or cipher.init throws.
     */
    private static final String IV = "ShopApiAesIv0016";

    /**
     * AES/CBC/PKCS5Padding 加密，返回Base64字符串
     */
    public static String encrypt(String source) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        byte[] encrypted = cipher.doFinal(source.getBytes("UTF-8"));
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
