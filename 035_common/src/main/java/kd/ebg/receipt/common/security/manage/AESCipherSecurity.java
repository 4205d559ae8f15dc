package kd.ebg.receipt.common.security.manage;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

import org.springframework.stereotype.Component;

/**
 * AES encryption of request data with a key from a bank login's settings.
 */
@Component
public class AESCipherSecurity {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts the UTF-8 bytes of data with AES/ECB/PKCS5Padding and returns them base64-encoded.
     * The key is the UTF-8 text of key and must be 16, 24 or 32 bytes long (AES-128/192/256);
     * another length or a missing key throws a service exception.
     */
    public String encryptAES(String data, String key) {
        if (key == null) {
            throw EBExceiptionUtil.serviceException("AES密钥未配置");
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            throw EBExceiptionUtil.serviceException("AES密钥长度须为16、24或32字节，当前为" + keyBytes.length + "字节");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException("AES加密失败：" + e.getMessage(), e);
        }
    }
}
