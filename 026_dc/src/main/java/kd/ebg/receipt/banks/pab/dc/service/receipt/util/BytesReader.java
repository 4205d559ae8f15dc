/*
 * Reads a fixed-width message field by field from a byte array, keeping its position between
 * calls, so the order of read calls must follow the field layout. Each field is decoded with the
 * given charset and trimmed; encode turns a string into bytes for such a message.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 按字节宽度顺序读取定长报文：每次读取指定字节数，按字符集解码并去掉两端空格
 */
public class BytesReader {

    /**
     * Holds the read position; each read continues where the previous one stopped.
     */
    private final ByteArrayInputStream input;

    private final String charset;

    public BytesReader(byte[] bytes, String charset) {
        this.input = new ByteArrayInputStream(bytes);
        this.charset = charset;
    }

    /**
     * 读取下一个字段；剩余字节不足时抛出异常
     */
    public String read(String fieldName, int len) {
        byte[] field = new byte[len];
        // A zero-width field skips the stream. At end of stream read returns -1, which the message
        // reports as 0 bytes. For example, asking for 8 bytes with 5 left reports "只有5字节".
        int read = len == 0 ? 0 : input.read(field, 0, len);
        if (read < len) {
            throw new ReceiptException("报文字段[" + fieldName + "]长度不足：应为" + len + "字节，只有" + Math.max(read, 0) + "字节");
        }
        try {
            // Trim removes the space padding of fixed-width fields, so a blank field comes back as
            // an empty string.
            return new String(field, charset).trim();
        } catch (UnsupportedEncodingException e) {
            throw new ReceiptException("报文字段[" + fieldName + "]解码失败：" + e.getMessage(), e);
        }
    }

    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            // nothing is held open
        }
    }

    public static byte[] encode(String str, String charset) {
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new ReceiptException("按" + charset + "编码失败：" + e.getMessage(), e);
        }
    }
}
