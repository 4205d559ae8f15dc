/*
 * Parses the XML replies to two transactions and checks the status in a download reply.
 * detailParser and receiptParser both reject an empty string, parse the text with
 * JDomUtils.str2DocGBK, read RespondCode and RespondInfo from head, and throw a ReceiptException
 * unless the code is 000000. Only then do they read body: detailParser appends one map per Record
 * to the caller's list, and receiptParser returns HLOGN and PDFUrl. downloadParser reads a status
 * code from a fixed position in a raw string.
 */
package kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class ResponseParser {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(ResponseParser.class);

    /**
     * Results are added to the passed-in list, which is also returned, so the caller must supply a
     * modifiable list and any entries already in it stay.
     */
    public static List<Map<String, String>> detailParser(String response, List<Map<String, String>> mapList) {
        // Only the exact empty string is caught here; any other text goes on to XML parsing.
        if ("".equals(response)) {
            throw new ReceiptException("银行返回响应报文为空");
        }

        Element CBHB = JDomUtils.str2DocGBK(response).getRootElement();
        Element head = JDomExtUtils.getUnNullChildElement(CBHB, "head");
        String respondCode = JDomUtils.getUnNullChildElement(head, "RespondCode").getTextTrim();
        String respondInfo = JDomUtils.getUnNullChildElement(head, "RespondInfo").getTextTrim();

        // The header is checked before body is touched, so an error reply needs no body.
        if (!"000000".equals(respondCode)) {
            throw new ReceiptException("银行返回错误。返回码：" + respondCode + "  返回信息：" + respondInfo);
        }

        Element body = JDomExtUtils.getUnNullChildElement(CBHB, "body");
        Element printTaskList = JDomExtUtils.getUnNullChildElement(body, "PrintTaskList");

        List<Element> Record = JDomExtUtils.getChildrenElement(printTaskList, "Record");
        // Each Record gives one map with the keys printTaskId, amount and vouch_Type, taken from
        // the trimmed text of PrintTaskId, Amount and Vouch_Type.
        Record.forEach(e -> {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
            String printTaskId = JDomUtils.getUnNullChildElement(e, "PrintTaskId").getTextTrim();
            String amount = JDomUtils.getUnNullChildElement(e, "Amount").getTextTrim();
            String vouch_Type = JDomUtils.getUnNullChildElement(e, "Vouch_Type").getTextTrim();
            map.put("printTaskId", printTaskId);
            map.put("amount", amount);
            map.put("vouch_Type", vouch_Type);
            mapList.add(map);
        });
        return mapList;
    }

    /**
     * Applies the same empty and RespondCode checks as detailParser, then returns a new map
     * holding only HLOGN and PDFUrl from body.
     */
    public static Map<String, String> receiptParser(String response) {
        if ("".equals(response)) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Map<String, String> map = Maps.newHashMapWithExpectedSize(8);

        Element CBHB = JDomUtils.str2DocGBK(response).getRootElement();
        Element head = JDomExtUtils.getUnNullChildElement(CBHB, "head");
        String respondCode = JDomUtils.getUnNullChildElement(head, "RespondCode").getTextTrim();
        String respondInfo = JDomUtils.getUnNullChildElement(head, "RespondInfo").getTextTrim();

        if (!"000000".equals(respondCode)) {
            throw new ReceiptException("银行返回错误。返回码：" + respondCode + "  返回信息：" + respondInfo);
        }

        Element body = JDomExtUtils.getUnNullChildElement(CBHB, "body");
        String HLOGN = JDomUtils.getUnNullChildElement(body, "HLOGN").getTextTrim();
        String PDFUrl = JDomUtils.getUnNullChildElement(body, "PDFUrl").getTextTrim();

        map.put("HLOGN", HLOGN);
        map.put("PDFUrl", PDFUrl);
        return map;
    }

    public static void downloadParser(String downloadResponse) {
        // The code is the six characters at indexes 6 to 11, so a reply whose seventh to twelfth
        // characters are 000000 counts as success; a string shorter than 12 characters makes
        // substring throw StringIndexOutOfBoundsException.
        String respondCode = downloadResponse.substring(6, 12);
        if ("000000".equals(respondCode)) {
            log.info("渤海银行回单文件下载成功");
        } else if ("999999".equals(respondCode)) {
            throw new ReceiptException("返回码：" + respondCode + "回单下载失败");
        } else if ("E20001".equals(respondCode)) {
            throw new ReceiptException("返回码：" + respondCode + "文件不存在");
        }
    }

}
