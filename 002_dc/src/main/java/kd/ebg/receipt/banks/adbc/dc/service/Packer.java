/*
 * Builds the fixed-layout header that goes in front of every request body and measures the body's
 * length. Callers must call getLength on the finished body first. They then pass that string to
 * createHeadMessage, which parses it back to a number and zero-pads it to eight digits inside the
 * header. The header runs from "{H:" to "}\r\n" and holds the sender, the receiver, a timestamp,
 * the message code, type, IDs, flags, the length and reserve spaces. Parser later splits responses
 * on that same "}\r\n" marker.
 */
package kd.ebg.receipt.banks.adbc.dc.service;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import kd.ebg.receipt.banks.adbc.dc.AdbcDcMetaDataImpl;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Packer {

    private static final Logger logger = LoggerFactory.getLogger(Packer.class);

    public static String createHeadMessage(String mesgCode, String bodyLen) {
        String beginFlag = "{H:";
        // The sender comes from the current request context's bank parameter stored under
        // AdbcDcMetaDataImpl.userId, so this only works inside a request that carries that
        // parameter.
        String sender = RequestContextUtils.getParameter().getBankParameter(AdbcDcMetaDataImpl.userId);// 发送方：用户号。
        String receiver = "ADBCBEDC";// 接收方
        java.util.Date now = new java.util.Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String sendDateTime = dateFormat.format(now);
        String mesgType = "XML";
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss SSS");
        // The pattern gives 14 date-time digits plus 3 millisecond digits. With the space removed
        // that is 17 characters, and the 16-character substrings below drop the last millisecond
        // digit.
        String uid = time.format(now).replaceAll(" ", "");//报文标识号
        String mesgId = uid.substring(0, 16);
        String refMesgID = "0000000000000000";//原报文标识号

        String messageCode = "";//报文参考号
        // The reference number is the same 16 characters as mesgId.
        messageCode = uid.substring(0, 16);

        logger.info("余额查询、交易明细查询----{}", messageCode);

        char splitFlag = '0';//报文分割标识  [0-1]   否   0-不分割；1-分割；2-组包
        char mesgPriority = '0';// 是否优先: 0-普通；1-紧急
        char synFlag = '1';//    [0-1]   是   同异步标识：0-异步；1-同步
        // Nine spaces keep the reserve field at its fixed width.
        String reserve = "         ";
        String endFlag = "}\r\n";

        // Parsing happens before the length check, so a non-numeric length throws
        // NumberFormatException. A 5-digit value such as "01234" becomes 1234, which is then
        // written as "00001234". A length string longer than 8 characters returns the fixed text
        // below instead of a header.
        int num = Integer.parseInt(bodyLen);
        if (bodyLen.length() <= 8) {
            String mesgLength = String.format("%08d", num);
            StringBuilder sbHeader = new StringBuilder();
            sbHeader.append(beginFlag).append(sender).append(receiver);
            sbHeader.append(sendDateTime).append(mesgCode).append(mesgType).append(mesgId);
            sbHeader.append(refMesgID).append(messageCode).append(splitFlag);
            sbHeader.append(mesgPriority).append(mesgLength).append(synFlag);
            sbHeader.append(reserve).append(endFlag);
            return sbHeader.toString();
        }
        return "余额查询报文体长度过长======";
    }

    public static String getLength(String reqMsg) {
        int length = 0;
        try {
            // Counts UTF-8 bytes rather than characters, because each Chinese character in the
            // body takes 3 bytes. Any encoding error is rethrown as a ReceiptException.
            length = reqMsg.getBytes("UTF-8").length;
        } catch (Exception e) {
            throw new ReceiptException(e);
        }
        // Pads to at least five digits, so 312 becomes "00312"; larger values keep all their
        // digits and are not cut.
        DecimalFormat df = new DecimalFormat("00000");
        String strLen = df.format(length);
        return strLen;
    }

}
