/*
 * Decodes the bank's replies in two stages. responseParser walks the fixed-width GBK header in the
 * same field order and widths that RequestPacker writes. It keeps the return code, message and
 * follow-up flag, then cuts the XML body by the declared length. responseXMLParser turns that XML
 * into HistoryReceiptInfo records, choosing the record layout by trade code.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class ResponseParser {

    public static ReceiptInfo responseParser(String rspStr) {
        ReceiptInfo receiptInfo = new ReceiptInfo();
        // The string is re-encoded to GBK so reads advance through bytes, which matches the
        // byte-based length field.
        byte[] receiveBytes = BytesReader.encode(rspStr, "GBK");
        BytesReader reader = new BytesReader(receiveBytes, "GBK");
        try {
            // Every field is read even when its value is unused, because each read moves the
            // cursor; skipping one would shift all later offsets.
            reader.read("报文类别编号", 6);
            reader.read("报文编码", 2);
            reader.read("通讯协议", 2);
            reader.read("企业银企直连标准代码", 20);
            String xmlLenth = reader.read("接收报文长度", 10);
            reader.read("交易码", 6);
            reader.read("操做员代码", 5);
            reader.read("服务类型", 2);
            reader.read("交易日期", 8);
            reader.read("交易时间", 6);
            reader.read("请求方系统流水号", 20);
            String returnCode = reader.read("返回码", 6);
            String returnMsg = reader.read("返回描述", 100);
            String morePackageStr = reader.read("后续包标志", 1);
            reader.read("请求次数", 3);
            reader.read("签名标识", 1);
            reader.read("签名数据包格式", 1);
            reader.read("签名算法", 12);
            reader.read("签名数据长度", 10);
            reader.read("附件数目", 1);
            // The body is read only after the whole header, using the length captured earlier; a
            // non-numeric length makes parseInt throw NumberFormatException.
            int xmlLen = Integer.parseInt(xmlLenth);
            String xmlStr = reader.read("报文体", xmlLen);

            receiptInfo.setReturnCode(returnCode);
            receiptInfo.setReturnMsg(returnMsg);
            // Only an exact "1" marks more pages; any other value, including blank, means this is
            // the last page.
            if ("1".equals(morePackageStr)) {
                receiptInfo.setMorePage(true);
            } else {
                receiptInfo.setMorePage(false);
            }
            receiptInfo.setXmlStr(xmlStr);
        } finally {
            // The reader is closed even when a read or the length parse fails.
            reader.close();
        }
        return receiptInfo;
    }

    /**
     * 获取历史报文xml信息
     */
    public static List<HistoryReceiptInfo> responseXMLParser(String rsqXml, String transCode) {

        List<HistoryReceiptInfo> result = new ArrayList<>(16);
        // An empty body, or one containing the no-records text, is reported as a ReceiptException
        // rather than as an empty list.
        if (EBGStringUtils.isEmpty(rsqXml) || rsqXml.contains("没有满足条件记录")) {
            throw new ReceiptException("银行返回无记录。报文：" + rsqXml);
        }

        Element root = JDomExtUtils.str2DocGBK(rsqXml).getRootElement();
        // ELC002 replies hold one record directly under the root, while F00101 replies hold one
        // record per list child; any other trade code yields an empty list.
        if ("ELC002".equalsIgnoreCase(transCode)) {
            parseXml(result, root);
        } else if ("F00101".equalsIgnoreCase(transCode)) {
            List<Element> elements = root.getChildren("list");
            elements.forEach(e -> parseXml(result, e));
        }
        return result;
    }

    private static void parseXml(List<HistoryReceiptInfo> result, Element root) {
        HistoryReceiptInfo body = new HistoryReceiptInfo();
        // Each of the five elements is read by name and trimmed. Each call appends one
        // HistoryReceiptInfo, so the list keeps document order.
        String fileName = JDomUtils.getUnNullChildElement(root, "FileName").getTextTrim();
        String filePath = JDomUtils.getUnNullChildElement(root, "FilePath").getTextTrim();
        String randomPwd = JDomUtils.getUnNullChildElement(root, "RandomPwd").getTextTrim();
        String signData = JDomUtils.getUnNullChildElement(root, "SignData").getTextTrim();
        String hashData = JDomUtils.getUnNullChildElement(root, "HashData").getTextTrim();

        body.setFileName(fileName);
        body.setFilePath(filePath);
        body.setRandomPwd(randomPwd);
        body.setSignData(signData);
        body.setHashData(hashData);

        result.add(body);
    }

}
