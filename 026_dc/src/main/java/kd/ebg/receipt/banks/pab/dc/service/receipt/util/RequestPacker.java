/*
 * Builds GBK request messages for the bank's direct-connect interface: a fixed-width header
 * followed by an XML body. receiptDetailRequest and receiptDownloadRequest each serialize a Result
 * element to GBK text and pass it to getRequestHeadPacker. getRequestHeadPacker reads the
 * enterprise and operator codes from the config bound to the current context's bank login ID. It
 * then lays out the header fields through fomatField or fomatFieldNumber, in the same order and
 * widths that ResponseParser reads from responses.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ebg.receipt.banks.pab.dc.service.receipt.PABDCCommConfig;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class RequestPacker {

    /**
     * 生成查询报文
     */
    public static String receiptDetailRequest(String transCode, String accNo, String transDate) throws Exception {

        // The generated sequence becomes the requester serial number in the header, not a body
        // element.
        String bankRequestSeq = Sequence.genSequence();
        Element result = JDomExtUtils.createRoot("Result");
        // QueryDate and Account are passed through exactly as given, and BsnCode is always the
        // literal shown.
        JDomUtils.addChild(result, "QueryDate", transDate);
        JDomUtils.addChild(result, "Account", accNo);
        JDomUtils.addChild(result, "BsnCode", "recipt");
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        // 拼接请求报文头
        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

    /**
     * 生成下载回单文件的报文
     */
    public static String receiptDownloadRequest(String FileName, String RandomPwd) throws Exception {
        Element Result = new Element("Result");
        JDomExtUtils.addChild(Result, "TradeSn", Sequence.genSequence() + "");
        JDomExtUtils.addChild(Result, "FileName", FileName);
        // FilePath, SignData and HashData are sent as empty elements; only the serial, file name
        // and random password carry data.
        JDomExtUtils.addChild(Result, "FilePath", "");
        JDomExtUtils.addChild(Result, "RandomPwd", RandomPwd);
        JDomExtUtils.addChild(Result, "SignData", "");
        JDomExtUtils.addChild(Result, "HashData", "");
        String xmlStr = JDomUtils.e2Str(Result, "", "GBK", false);

        // 拼接请求报文头
        return getRequestHeadPacker(Sequence.genSequence() + "", "FILE03", xmlStr, "1");
    }

    /**
     * 拼接报文
     */
    public static String getRequestHeadPacker(String reqNo, String tradeCode,
                                              String xmlStr, String pageNum) throws Exception {
        // Needs an EBContext whose bank login ID is set, because the comm config holding both
        // codes is looked up by that ID.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        PABDCCommConfig commConfig = EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLoginId);
        String enterpriseCode = commConfig.getEnterpriseCode();
        String operatorCode = commConfig.getOperatorCode();

        StringBuilder sb = new StringBuilder();
        fomatField(sb, "报文类别编号", "A00101", 6);
        fomatField(sb, "报文编码", "01", 2);
        fomatField(sb, "报文发送协议", "01", 2);
        fomatField(sb, "企业银企直连标准代码", enterpriseCode, 20);
        // The length field counts GBK bytes, not Java chars. For example, a body containing "回单"
        // adds 4 to the length, not 2, and the receiver cuts the body by this byte count.
        byte[] b = BytesReader.encode(xmlStr, "GBK");
        int xmlLeng = b.length;
        fomatFieldNumber(sb, "接收报文长度", String.valueOf(xmlLeng), 10);
        fomatField(sb, "交易码", tradeCode, 6);
        fomatField(sb, "操做员代码", operatorCode, 5);
        fomatField(sb, "服务类型", "01", 2);
        fomatField(sb, "交易日期", new SimpleDateFormat("yyyyMMdd").format(new Date()), 8);
        fomatField(sb, "交易时间", new SimpleDateFormat("HHmmss").format(new Date()), 6);
        fomatField(sb, "请求方系统流水号", reqNo, 20);

        // Return code and description belong to responses, so they are sent blank, but still
        // padded to width so later fields keep their offsets.
        fomatField(sb, "返回码", "", 6);
        fomatField(sb, "返回描述", "", 100);
        fomatField(sb, "后续包标志", pageNum, 1);
        // pageNum is reused as the request count, formatted as a number with '0' fill.
        fomatFieldNumber(sb, "请求次数", String.valueOf(pageNum), 3);
        fomatField(sb, "签名标识", "0", 1);
        fomatField(sb, "签名数据包格式", "1", 1);
        fomatField(sb, "签名算法", "RSA-SHA1", 12);
        // No signature is attached: the sign flag is "0" and the signature length is a ten-zero
        // string filling its width.
        fomatField(sb, "签名数据长度", "0000000000", 10);
        fomatField(sb, "附件数目", "0", 1);

        // 拼报文具体内容
        sb.append(xmlStr);
        // Header and body are joined with no separator. With every field fitted to its width, the
        // header spans 222 positions, the sum of the widths above.
        return sb.toString();
    }


    /**
     * Fits a text field to fixLen in GBK by calling formatLen with the false flag and space fill.
     * An encoding failure is rethrown as an Exception that names the field.
     */
    public static void fomatField(StringBuilder sb, String fieldName, String fieldValue, int fixLen) throws Exception {
        String formatedValue = "";
        try {
            formatedValue = EBGStringUtils.formatLen(fieldValue, fixLen, false, ' ', "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new Exception("格式化'" + fieldName + "'字段异常." + e.getMessage(), e);
        }
        sb.append(formatedValue);
    }

    /**
     * Numeric variant of fomatField: it calls formatLen with the true flag and '0' fill, and is
     * used for the length and request-count fields.
     */
    public static void fomatFieldNumber(StringBuilder sb, String fieldName, String fieldValue, int fixLen) throws Exception {
        String formatedValue = "";
        try {
            formatedValue = EBGStringUtils.formatLen(fieldValue, fixLen, true, '0', "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new Exception("格式化'" + fieldName + "'字段异常." + e.getMessage(), e);
        }
        sb.append(formatedValue);
    }

}
