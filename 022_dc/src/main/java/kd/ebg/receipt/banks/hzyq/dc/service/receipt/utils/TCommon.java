/*
 * Frames messages for the bank connection. On the way out, createCommonMsg measures the body in
 * bytes and prefixes that count as 8 zero-padded digits. On the way in, recvMessage reads a
 * 10-byte length, then 2 bytes, then length-minus-2 bytes of body. It does this through
 * read2String and read, which consume exactly the requested count from the shared stream so that
 * each field starts where the last one ended. parseRecvMsg strips the first 12 characters of an
 * already-received string. parseBankResponse turns a head element's succ_flag, ret_code, ret_info
 * and ext_info into a BankResponse.
 */
package kd.ebg.receipt.banks.hzyq.dc.service.receipt.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import kd.ebg.receipt.common.core.utils.StringFormater;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.jdom.Element;

public class TCommon {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(TCommon.class);

    /**
     * 创建公共报文
     * @param xml
     * @throws EBServiceException
     */
    public static String createCommonMsg(String xml) throws EBServiceException {
        int digital = 8;
        // If measuring fails, getLength returns 0, so the prefix becomes "00000000".
        int msgBodyLen = getLength(xml);
        String msgHead = formatLen(String.valueOf(msgBodyLen), digital);

        return msgHead + xml;
    }

    /**
     * 获取字符串的长度
     * @param str
     * @return
     */
    public static int getLength(String str) throws EBServiceException {
        String encoding = getEncoding();
        try {
            // Bytes, not characters, are counted: two Chinese characters count 4 in GBK and 6 in
            // UTF-8. Any exception here, including a null encoding, is logged and yields 0.
            int length = str.getBytes(encoding).length;
            return length;
        }
        catch (Exception e) {
            log.error("获取字符串长度出错：" + str + ", encoding:" + encoding, e);
        }
        return 0;
    }

    /**
     * 格式化字符串长度
     * @param msgLen
     * @param len
     * @return
     */
    public static String formatLen(String msgLen, int len) {
        try {
            // A length is a number: zeros go on the left ("523" → "00000523"); false put them on
            // the right ("52300000").
            return StringFormater.formatLen(msgLen, len, true, '0', getEncoding());
        } catch (Exception e) {
            log.error("格式化字符串出错。", e);
            // On failure the prefix is empty, so createCommonMsg returns the body with no length
            // field.
            return "";
        }
    }

    /**
     * 获取编码
     * @return
     * @throws EBServiceException
     */
    public static String getEncoding() throws EBServiceException {
        // The encoding comes from the "charset" bank parameter, not from
        // RequestContextUtils.getCharset, which recvMessage uses.
        return RequestContextUtils.getBankParameterValue("charset");
    }

    private static byte[] read(DataInputStream dis, int length) throws EBServiceException {

        // The buffer is capped at 8192 bytes, and longer reads are assembled in the output stream.
        // A length of 0 gives an empty array and returns no bytes.
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length);
        int result = 0;

        try {
            while (result < length) {
                // Each read asks for at most the bytes still owed, so no byte of the next field is
                // consumed.
                int n = dis.read(buffer, 0, Math.min(buffer.length, length - result));
                // End of stream ends the loop early. The short result is returned and the mismatch
                // is only logged.
                if (n < 0) {
                    break;
                }
                bos.write(buffer, 0, n);
                result += n;
            }
            if (result - length != 0) {
                log.info("目标读取长度:" + length + ", 实际读取长度:" + result);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("读取流失败,IOException" + e.getMessage(), e);
        }
    }

    private static String read2String(DataInputStream dis, int length, String encoding) throws EBServiceException {
        try {
            // Decoded text is trimmed, so spaces padding the length field do not break
            // Integer.parseInt. Empty text becomes "".
            String str = new String(read(dis, length), encoding);

            if (StringUtils.isEmpty(str)) {
                str = "";
            } else {
                str = str.trim();
            }
            return str;

        } catch (EBServiceException e) {
            throw e;
        }  catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("不支持" + encoding + "字符编码", e);
        }
    }

    /**
     * 接收报文
     * @param inputStream InputStream
     * @return 去掉报文长度及前两个字节的报文
     * @throws EBServiceException
     */
    public static String recvMessage(InputStream inputStream) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            //先读取10个字节的报文长度
            String length = read2String(dis, 10, encoding);
            // A non-numeric length throws NumberFormatException, which the catch below wraps.
            int len = Integer.parseInt(length);
            // The length includes the two bytes after it. For example, 525 means 2 bytes followed
            // by a 523-byte body. A value below 2 would ask read for a negative count, and new
            // byte[] would then throw.
            if (len < 2) {
                throw new IllegalArgumentException("报文长度非法:" + length);
            }
            //报文长度域后紧跟两个字节
            String str = read2String(dis, 2, encoding);
            //报文长再减去两个字节
            String xmlString = read2String(dis, len - 2, encoding);
            log.info("##接收报文长度：" + length + ", 报体前两字节：" + str +", 报体内容：" + xmlString);
            return xmlString;
        } catch (Exception e) {
            // Every failure here becomes a service exception, including the illegal-length check.
            throw EBExceiptionUtil.serviceException("接收数据异常" + e.getMessage(), e);
        }
    }

    public static String parseRecvMsg(String input){
        log.info("###recv data："+ input);
        // Drops 12 characters, the same span as the 10-byte length plus 2 bytes that recvMessage
        // skips. Non-empty input shorter than 12 characters makes substring throw.
        return StringUtils.isEmpty(input) ? "" : input.substring(12);
    }

    public static BankResponse parseBankResponse(Element head) throws EBServiceException {
        BankResponse response = new BankResponse();
        // JDOM's getChildTextTrim returns null for a missing child, so absent elements appear as
        // "null" in the code and message.
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_info = head.getChildTextTrim("ret_info");
        String ext_info = head.getChildTextTrim("ext_info");
        String responseMessage = "银行返回信息：" + ret_info;
        if (!StringUtils.isEmpty(ext_info)) {
            responseMessage += "；银行返回附加信息：" + ext_info;
        }
        // The code joins the two values with an underscore: succ_flag "S" and ret_code "100" give
        // "S_100".
        response.setResponseCode(succ_flag+"_"+ret_code);
        response.setResponseMessage(responseMessage);
        return response;
    }
}
