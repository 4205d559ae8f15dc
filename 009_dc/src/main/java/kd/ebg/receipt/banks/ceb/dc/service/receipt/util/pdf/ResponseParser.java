/*
 * Parses the bank's GBK XML replies for receipt queries: detailParser collects one map per
 * RespData record into the caller's list and tells the caller whether another page should be
 * requested, while receiptParser pulls out the single file name of a receipt reply. Both first
 * strip the fixed namespace declaration from the text, so that plain child-name lookups match, and
 * then read the required nodes under TransContent.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class ResponseParser {

    /**
     * Fills mapList in place rather than returning it, so repeated calls for successive pages
     * append to one list; searchCount is the number of the page just fetched, counted from 1.
     */
    public static boolean detailParser(String response, List<Map<String, String>> mapList, int searchCount) {
        // Only the empty string is rejected here; any other text goes on to XML parsing.
        if ("".equals(response)) {
            throw EBExceiptionUtil.serviceException("银行返回响应报文为空");
        }
        // The declaration must match character for character; if the bank sends it in any other
        // form it stays, and the unqualified getChild lookups below would no longer find the
        // elements.
        response = response.replace(" xmlns=\"http://www.cebbank.com/wangshangyh/ebankToBiz\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.cebbank.com/wangshangyh/ebankToBiz schema_v0.5.5.xsd\"", "");
        Element root = JDomUtils.str2DocGBK(response).getRootElement();
        // An error element at root level ends parsing before TransContent is required.
        Element error = root.getChild("error");
        if (error != null) {
            throw EBExceiptionUtil.serviceException("银行返回错误：" + error.getTextTrim());
        }
        Element transContent = JDomExtUtils.getUnNullChildElement(root, "TransContent");
        // TotalNum is parsed as an int below, so non-numeric text fails there with a
        // NumberFormatException.
        String totalNum = JDomUtils.getUnNullChildElement(transContent, "TotalNum").getTextTrim();
        String returnCode = JDomUtils.getUnNullChildElement(transContent, "ReturnCode").getTextTrim();
        String returnMsg = JDomUtils.getUnNullChildElement(transContent, "ReturnMsg").getTextTrim();
        // Any return code other than 0000 is an error, even when records are present.
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException("银行返回错误。返回码：" + returnCode + "  返回信息：" + returnMsg);
        }
        Element batchRespList = JDomExtUtils.getUnNullChildElement(transContent, "BatchRespList");
        List<Element> respData = batchRespList.getChildren("RespData");
        // Each record gives a map with exactly the four keys BillNumber, WriteDate, Amount and
        // FlowNumber.
        respData.forEach(e -> {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
            String billNumber = JDomUtils.getUnNullChildElement(e, "BillNumber").getTextTrim();
            String writeDate = JDomUtils.getUnNullChildElement(e, "WriteDate").getTextTrim();
            String amount = JDomUtils.getUnNullChildElement(e, "Amount").getTextTrim();
            String flowNumber = JDomUtils.getUnNullChildElement(e, "FlowNumber").getTextTrim();
            map.put("BillNumber", billNumber);
            map.put("WriteDate", writeDate);
            map.put("Amount", amount);
            map.put("FlowNumber", flowNumber);
            mapList.add(map);
        });
        // 需要继续查询下一页的条件
        return 50 * searchCount <= Integer.parseInt(totalNum);
    }

    /**
     * Unlike detailParser, this does not look for an error element, so an error reply fails only
     * when a required node is missing.
     */
    public static String receiptParser(String response) {
        if ("".equals(response)) {
            throw EBExceiptionUtil.serviceException("银行返回响应报文为空");
        }
        response = response.replace(" xmlns=\"http://www.cebbank.com/wangshangyh/ebankToBiz\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.cebbank.com/wangshangyh/ebankToBiz schema_v0.5.5.xsd\"", "");
        Element root = JDomUtils.str2DocGBK(response).getRootElement();
        Element transContent = JDomExtUtils.getUnNullChildElement(root, "TransContent");
        Element respData = JDomExtUtils.getUnNullChildElement(transContent, "RespData");
        String fileName = JDomUtils.getUnNullChildElement(respData, "fileName").getTextTrim();
        return fileName;
    }
}
