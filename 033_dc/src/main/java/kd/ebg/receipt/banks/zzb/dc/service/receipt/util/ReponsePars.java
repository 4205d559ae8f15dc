/*
 * Turns the bank's XML replies for the receipt flow into plain Java values: a list of
 * journal-number/amount pairs from a transaction query, a file name with its request serial from a
 * receipt-info query, and a yes/no from a download call. Each method throws ReceiptException when
 * the text is null or blank. The first two methods read Head/IBSReturnCode and treat only "000000"
 * as success. Any other code, or an error element where one is checked, becomes a ReceiptException
 * carrying the bank's code and message, so callers get data only on success.
 */
package kd.ebg.receipt.banks.zzb.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 响应报文解析
 */
public class ReponsePars {

    public static List<Map<String,String>> detailParser(String response){
        if ((response == null) || (response.trim().length() == 0)) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        // The error element is checked before Head, because a reply that carries it may not have
        // the usual Head/Body layout.
        Element rootElement = JDomUtils.str2DocUTF8(response).getRootElement();
        Element error = rootElement.getChild("error");
        if (error != null) {
            throw new ReceiptException("银行返回错误：" + error.getTextTrim());
        }
        Element Head = JDomUtils.getUnNullChildElement(rootElement, "Head");
        String IBSReturnCode = JDomUtils.getUnNullChildText(Head, "IBSReturnCode");
        String IBSReturnMsg = JDomUtils.getUnNullChildText(Head, "IBSReturnMsg");
        if ("000000".equalsIgnoreCase(IBSReturnCode)) {
            Element Body = JDomUtils.getUnNullChildElement(rootElement, "Body");
            String TotleCount = JDomUtils.getUnNullChildText(Body, "TotleCount");
            // This is an exact string match, so a count of "0" stops here, while "00" or " 0"
            // would go on to read the list.
            if("0".equals(TotleCount)){
                throw new ReceiptException("银行未返回回单信息，请查看当前任务是否有交易明细");
            }
            Element List = JDomUtils.getUnNullChildElement(Body, "List");
            List<Element> lists = List.getChildren("Map");
            List<Map<String,String>> receiptDetail_list = new ArrayList<>(16);
            // Each Map child becomes one map holding only the JnlNo and Amount texts. For example,
            // two Map entries give a list of size two, in document order.
            lists.forEach(list -> {
                String JnlNo = JDomUtils.getUnNullChildText(list, "JnlNo");
                String Amount = JDomUtils.getUnNullChildText(list, "Amount");
                Map<String,String> map = new HashMap<>();
                map.put("JnlNo",JnlNo);
                map.put("Amount",Amount);
                receiptDetail_list.add(map);
            });
            return receiptDetail_list;
        } else if ("000001".equalsIgnoreCase(IBSReturnCode)){
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "银行响应超时，需要重新登录代理工具。返回信息：" + IBSReturnMsg);
        }else {
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "返回信息：" + IBSReturnMsg);
        }

    }


    public static Map<String,String> receiptParser(String response){
        if ((response == null) || (response.trim().length() == 0)) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Element rootElement = JDomUtils.str2DocUTF8(response).getRootElement();
        Element Head = JDomUtils.getUnNullChildElement(rootElement, "Head");
        String IBSReturnCode = JDomUtils.getUnNullChildText(Head, "IBSReturnCode");
        String IBSReturnMsg = JDomUtils.getUnNullChildText(Head, "IBSReturnMsg");
        // ERPJnlNo is read from Head before the return code is checked, but it is only used on
        // success, where it is returned next to FileName.
        String ERPJnlNo = JDomUtils.getUnNullChildText(Head, "ERPJnlNo");

        if ("000000".equalsIgnoreCase(IBSReturnCode)) {
            Map<String,String> map = new HashMap<>();
            Element Body = JDomUtils.getUnNullChildElement(rootElement, "Body");
            String FileName = JDomUtils.getUnNullChildText(Body, "FileName");
            map.put("FileName",FileName);
            map.put("ERPJnlNo",ERPJnlNo);
            return map;
        } else if ("000001".equalsIgnoreCase(IBSReturnCode)){
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "银行响应超时，需要重新登录代理工具。返回信息：" + IBSReturnMsg);
        }else {
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "返回信息：" + IBSReturnMsg);
        }

    }

    public static Boolean downloadParser(String response) {
        if ((response == null) || (response.trim().length() == 0)) {
            throw new ReceiptException("银行返回响应报文为空");
        }

        // The result stays false when the root has neither a success nor an error child.
        boolean download = false;
        Element rootElement = JDomUtils.str2DocUTF8(response).getRootElement();

        // The error element is tested first, so a reply with both error and success children
        // throws instead of returning true. The whole response text is put into the message, not
        // just the error text.
        Element error = rootElement.getChild("error");
        if (error != null) {
            throw new ReceiptException("银行返回错误：" + response);
        }
        Element success = rootElement.getChild("success");
        if (success != null) {
            download = true;
        }
        return download;

    }
}
