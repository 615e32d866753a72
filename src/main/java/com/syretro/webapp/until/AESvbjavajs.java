/*
 * Encrypts a UTF-8 string with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * single-line Base64 text.
 */
package com.syretro.webapp.until;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESvbjavajs {

    /**
     * AES/ECB/PKCS5Padding 加密 UTF-8 内容，结果为 Base64 文本；密钥的 UTF-8 字节补零或截取为 16 字节
     */
    public static String getAESAndBase64Encrypt(String content, String key) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf forces the key to 16 bytes: a 3-byte key gets 13 zero bytes appended,
            // and a 20-byte key keeps only its first 16 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
            // NO_WRAP leaves no line breaks in the Base64 output.
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher setup errors are rethrown unchecked; only the encoding exception stays
            // checked.
            throw new IllegalStateException(e);
        }
    }
}
