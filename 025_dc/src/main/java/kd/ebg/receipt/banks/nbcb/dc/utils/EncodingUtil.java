/*
 * Converts between strings and bytes in a named charset and logs each success at info level. Any
 * failure, such as an unknown charset name, is logged and rethrown as an EBServiceException.
 */
package kd.ebg.receipt.banks.nbcb.dc.utils;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class EncodingUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EncodingUtil.class);

    /**
     * The decoded text is trimmed, which strips leading and trailing characters up to and
     * including the space. For example, the bytes of " ab \n" decode to "ab".
     */
    public static String decode(byte[]bytes,String encoding)throws EBServiceException {
        String str = "";
        try
        {
            str = new String(bytes,encoding);
            logger.info("解码成"+encoding+"字符集类型字符成功");
        }
        catch (Exception e)
        {
            EBServiceException ex = EBExceiptionUtil.serviceException("解码成" + encoding + "字符集类型字符失败:" + e.getMessage(), e);
            logger.error("", ex);
            throw ex;
        }
        return str.trim();
    }

    /**
     * The byte length depends on the charset; SignService uses only the length of this result, to
     * fill origin_data_len.
     */
    public static byte[] encode(String str, String encoding) throws EBServiceException {
        byte[] bytes = new byte[0];
        try
        {
            bytes = str.getBytes(encoding);
            logger.info("编码成" + encoding + "字符集类型字节成功");
        }
        catch (Exception e)
        {
            EBServiceException ex = EBExceiptionUtil.serviceException("编码成" + encoding + "字符集类型字节失败:" + e.getMessage(), e);
            logger.error("", ex);
            throw ex;
        }
        return bytes;
    }
}
