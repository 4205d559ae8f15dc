/*
 * Talks to the front machine's sign service in two steps. send posts the text to be signed and
 * returns the raw reply. doIt takes that reply, checks its code and extracts the signature.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 前置机签名服务：HTTP POST 待签名报文，应答为 "返回码|签名|"（返回码000000为成功）或 "返回码|错误信息|"。
 */
public class Sign {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(Sign.class);

    public static final String SUCCESS = "000000";

    /**
     * One minute, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 60 * 1000;

    /**
     * 向签名服务（host:port，没有 http:// 时补上）发送待签名报文，返回应答原文
     */
    public static String send(String url, String data, String charset) {
        String address = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain;charset=" + charset);
            // An unknown charset name fails here with UnsupportedEncodingException, which is an
            // IOException and is rethrown as a ReceiptException. The byte count also becomes the
            // fixed Content-Length.
            byte[] body = data.getBytes(charset);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ReceiptException("签名服务" + address + "返回HTTP " + status);
            }
            // The whole body is buffered before decoding, so a multi-byte character split across
            // reads still decodes intact.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    reply.write(chunk, 0, read);
                }
                return new String(reply.toByteArray(), charset);
            }
        } catch (IOException e) {
            logger.error("签名服务" + address + "调用失败", e);
            throw new ReceiptException("签名服务" + address + "调用失败：" + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 从签名应答中取出签名；返回码不是000000时抛出异常
     */
    public static String doIt(String response) {
        String[] fields = response == null ? new String[0]
                : response.trim().split(Pattern.quote(CzccbDcConstants.SEPARATOR), -1);
        // Limit -1 keeps the trailing empty field, so 000000|c2ln| gives 000000, c2ln and an empty
        // string, and the signature is c2ln. A null reply, a single-field reply and any other code
        // all fail.
        if (fields.length < 2 || !SUCCESS.equals(fields[0])) {
            throw new ReceiptException("前置机签名失败：" + response);
        }
        return fields[1];
    }
}
