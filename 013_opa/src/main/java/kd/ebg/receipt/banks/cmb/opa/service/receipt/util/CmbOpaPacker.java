/*
 * Wraps a JSON body in the platform's signed and encrypted envelope and opens replies from it.
 * pack builds the plaintext request with a head of funcode, configured user and time-plus-sequence
 * request id. It then encrypts and signs that same text with the algorithm family chosen by the
 * bank parameter. unpack parses the reply envelope, turns a missing DATA into a ReceiptException
 * carrying the bank's error code and message, and decrypts DATA. Both directions read the keys and
 * sign type from the current request context, and crypto failures are rethrown as
 * ReceiptException.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.receipt.banks.cmb.opa.CmbOpaMetaDataImpl;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.CmbOpaCommConfig;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 招行开放平台报文的加密、签名与解密，密钥取当前前置机的配置（lgnnam、aes_key、rsa_key、sign_type）。
 * <p>
 * 明文：{"request":{"head":{"funcode","userid","reqid"},"body":{...}}}；应答明文：
 * {"response":{"head":{"funcode","reqid","resultcode","resultmsg"},"body":{...}}}，resultcode SUC0000 为成功。
 * <p>
 * 发送（HTTP POST，UTF-8 JSON）：{"UID":用户名,"ALG":"AES"|"SM","FUNCODE":交易码,"DATA":密文,"SIGN":签名}。
 * AES：DATA 为 AES/CBC/PKCS5Padding 加密（密钥为 aes_key 的 UTF-8 字节，16/24/32 字节；随机16字节 IV 置于密文前）的
 * Base64，SIGN 为 rsa_key（PKCS#8，Base64 或 PEM）对明文的 SHA256withRSA 签名的 Base64。
 * SM（国密）：DATA 用 SM4/CBC/PKCS5Padding（16字节密钥），SIGN 为 SM2 私钥的 SM3withSM2 签名。
 * 应答：{"UID","ALG","DATA"} 用同一密钥加密；银行拒绝时没有 DATA，只有 {"ERRCODE","ERRMSG"}。
 */
public class CmbOpaPacker {

    /**
     * The resultcode of a successful response head; it is not checked within this class.
     */
    public static final String SUCCESS = "SUC0000";

    /**
     * A single provider instance, passed explicitly to getInstance for SM4, EC and SM3withSM2, so
     * it does not have to be registered globally.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * The shared source of the per-message IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 组装并加密、签名一个交易的请求
     */
    public static String pack(String funcode, JSONObject body) {
        // The config supplies only the user name; keys and sign type come from bank parameters
        // through RequestContextUtils.
        CmbOpaCommConfig config = EBConfigBuilder.getInstance().buildConfig(CmbOpaCommConfig.class);
        String userId = config.getLGNNAM();
        if (StringUtils.isEmpty(userId)) {
            throw new ReceiptException("招行开放平台用户名(lgnnam)未配置");
        }
        JSONObject head = new JSONObject(true);
        head.put("funcode", funcode);
        head.put("userid", userId);
        // reqid joins the current time to the millisecond (yyyyMMddHHmmssSSS, 17 characters) with
        // a generated sequence value.
        head.put("reqid", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")) + Sequence.gen8Sequence());
        JSONObject request = new JSONObject(true);
        request.put("head", head);
        request.put("body", body);
        JSONObject plain = new JSONObject(true);
        plain.put("request", request);
        // This exact string is both encrypted and signed, so the signature covers the plaintext,
        // not DATA.
        String text = plain.toJSONString();

        // The sign type is read once, so DATA and SIGN use the same family as the ALG that is
        // sent.
        String signType = signType();
        JSONObject message = new JSONObject(true);
        message.put("UID", userId);
        message.put("ALG", signType);
        message.put("FUNCODE", funcode);
        try {
            message.put("DATA", encrypt(text, signType));
            message.put("SIGN", sign(text, signType));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ReceiptException("招行开放平台报文加密或签名失败：" + e.getMessage(), e);
        }
        return message.toJSONString();
    }

    /**
     * 解密应答，返回应答明文；银行拒绝时抛出异常
     */
    public static String unpack(String reply) {
        JSONObject message;
        try {
            message = JSON.parseObject(reply);
        } catch (RuntimeException e) {
            throw new ReceiptException("招行开放平台应答不是JSON：" + reply, e);
        }
        // A null parse result or an empty DATA counts as a rejection; for null, the raw reply is
        // shown in place of ERRMSG.
        if (message == null || StringUtils.isEmpty(message.getString("DATA"))) {
            throw new ReceiptException("招行开放平台拒绝请求：[" + (message == null ? "" : message.getString("ERRCODE")) + "]"
                    + (message == null ? reply : message.getString("ERRMSG")));
        }
        try {
            // The sign type is read again from the context, so decryption assumes the reply uses
            // the family configured at that moment.
            return decrypt(message.getString("DATA"), signType());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ReceiptException("招行开放平台应答解密失败：" + e.getMessage(), e);
        }
    }

    private static String signType() {
        String signType = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.signType);
        // Any value other than the SM one, including an unset value, falls back to AES.
        return CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(signType) ? CmbOpaMetaDataImpl.SIGN_TYPE_SM : CmbOpaMetaDataImpl.SIGN_TYPE_AES;
    }

    private static String encrypt(String text, String signType) throws GeneralSecurityException {
        // A fresh random 16-byte IV is made for each message; AES and SM4 both use 16-byte blocks.
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = cipher(signType);
        cipher.init(Cipher.ENCRYPT_MODE, symmetricKey(signType), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the ciphertext. A 40-byte plaintext pads to 48 bytes of
        // ciphertext, giving 64 bytes before Base64.
        byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(data);
    }

    private static String decrypt(String data, String signType) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(data);
        // The data must be longer than the 16 IV bytes; 16 or fewer leave no ciphertext to
        // decrypt.
        if (bytes.length <= 16) {
            throw new GeneralSecurityException("密文过短");
        }
        Cipher cipher = cipher(signType);
        // The first 16 bytes are the IV, and the rest is decrypted and read as UTF-8.
        cipher.init(Cipher.DECRYPT_MODE, symmetricKey(signType), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(String signType) throws GeneralSecurityException {
        return CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(signType)
                ? Cipher.getInstance("SM4/CBC/PKCS5Padding", BC) : Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    private static SecretKeySpec symmetricKey(String signType) {
        String key = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.aesKey);
        // The key is trimmed, so surrounding whitespace does not count toward its length. Its
        // UTF-8 bytes must be 16, 24 or 32 long for AES and 16 for SM4, or init throws.
        if (StringUtils.isEmpty(key) || key.trim().isEmpty()) {
            throw new ReceiptException("对称密钥文件内容为空");
        }
        return new SecretKeySpec(key.trim().getBytes(StandardCharsets.UTF_8),
                CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(signType) ? "SM4" : "AES");
    }

    private static String sign(String text, String signType) throws GeneralSecurityException {
        String key = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.rsaKey);
        if (StringUtils.isEmpty(key) || key.trim().isEmpty()) {
            throw new ReceiptException("用户私钥文件内容为空");
        }
        // PEM header and footer lines are removed, and the MIME decoder skips line breaks, so both
        // bare Base64 and PEM keys decode.
        byte[] der = Base64.getMimeDecoder().decode(key.replaceAll("-----[A-Z ]+-----", ""));
        boolean sm = CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(signType);
        // SM keys are read as EC PKCS#8 through Bouncy Castle; RSA keys are read through the
        // default provider.
        PrivateKey privateKey = sm ? KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(der))
                : KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        Signature signature = sm ? Signature.getInstance("SM3withSM2", BC) : Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
