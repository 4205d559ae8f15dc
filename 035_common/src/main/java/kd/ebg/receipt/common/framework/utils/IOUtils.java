package kd.ebg.receipt.common.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

/**
 * Stream helpers of the bank transport. Text is encoded in the current bank login's charset
 * (UTF-8 when none is set); I/O failures become service exceptions.
 */
public class IOUtils {

    /**
     * Reads the stream to its end and decodes it.
     */
    public static String readFully(InputStream inputStream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), charset());
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("读取银行响应失败：" + e.getMessage(), e);
        }
    }

    /**
     * Writes the whole text, encoded, and flushes; the stream stays open.
     */
    public static void sendFully(OutputStream outputStream, String content) {
        try {
            outputStream.write(content.getBytes(charset()));
            outputStream.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("发送银行请求失败：" + e.getMessage(), e);
        }
    }

    public static void closeOutputStreamQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // closing quietly
            }
        }
    }

    public static void closeInputStreamQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // closing quietly
            }
        }
    }

    private static String charset() {
        String charset = RequestContextUtils.getCharset();
        return StringUtils.isEmpty(charset) ? "UTF-8" : charset;
    }
}
