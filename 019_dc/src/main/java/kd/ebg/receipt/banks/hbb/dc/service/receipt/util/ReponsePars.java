/*
 * Interprets the bank's XML replies. Both methods reject a blank response, read IBSReturnCode and
 * IBSReturnMsg from Head, and throw a ReceiptException for any code they do not accept as success.
 * Code 00000001 gets its own message about re-logging into the proxy tool. detailParser turns each
 * list element under Body into a DetailInfo, while receiptParser only confirms an apply request
 * was accepted.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.hbb.dc.service.receipt.info.DetailInfo;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class ReponsePars {


    public static List<DetailInfo> detailParser(String response) {
        List<DetailInfo> result = new ArrayList<>(16);
        if (response == null || response.trim().length() == 0) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Element root = JDomUtils.str2DocUTF8(response).getRootElement();
        Element Head = JDomUtils.getUnNullChildElement(root, "Head");
        String IBSReturnCode = JDomUtils.getUnNullChildText(Head, "IBSReturnCode");
        String IBSReturnMsg = JDomUtils.getUnNullChildText(Head, "IBSReturnMsg");
        // Codes are compared ignoring case. With the success code and no list children under Body,
        // the result is an empty list.
        if ("00000000".equalsIgnoreCase(IBSReturnCode)) {
            Element Body = JDomUtils.getUnNullChildElement(root, "Body");
            List<Element> lists = Body.getChildren("list");
            lists.forEach(list -> {
                DetailInfo body = new DetailInfo();
                String acNo = JDomUtils.getUnNullChildText(list, "acNo");
                String transDate = JDomUtils.getUnNullChildText(list, "transDate");
                String Jnlno = JDomUtils.getUnNullChildText(list, "Jnlno");
                String amount = JDomUtils.getUnNullChildText(list, "amount");
                String hisJnlNo = JDomUtils.getUnNullChildText(list, "hisJnlNo");
                // The expected PDF name joins the account number and hisJnlNo with no separator.
                // For acNo A1 and hisJnlNo H2 it is A1H2.pdf. hisJnlNo is used only here; Jnlno is
                // what gets stored as the journal number.
                String pdfFileName = acNo + hisJnlNo + ".pdf";
                body.setACNO(acNo);
                body.setTRANSDATE(transDate);
                body.setJNLNO(Jnlno);
                body.setAMOUNT(amount);
                body.setPDFFILENAME(pdfFileName);
                result.add(body);
            });
        } else if ("00000001".equalsIgnoreCase(IBSReturnCode)) {
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "银行响应超时，需要重新登录代理工具。返回信息：" + IBSReturnMsg);
        } else {
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "返回信息：" + IBSReturnMsg);
        }
        return result;
    }

    public static boolean receiptParser(String response) {
        if (response == null || response.trim().length() == 0) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Element root = JDomUtils.str2DocUTF8(response).getRootElement();
        Element Head = JDomUtils.getUnNullChildElement(root, "Head");
        String IBSReturnCode = JDomUtils.getUnNullChildText(Head, "IBSReturnCode");
        String IBSReturnMsg = JDomUtils.getUnNullChildText(Head, "IBSReturnMsg");
        // The code validation.apply.has.done.or.doing is accepted alongside 00000000. The method
        // therefore either returns true or throws, and never returns false.
        if ("00000000".equalsIgnoreCase(IBSReturnCode)||"validation.apply.has.done.or.doing".equalsIgnoreCase(IBSReturnCode)) {
            return true;
        } else if ("00000001".equalsIgnoreCase(IBSReturnCode)) {
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "银行响应超时，需要重新登录代理工具。返回信息：" + IBSReturnMsg);
        } else {
            throw new ReceiptException("银行返回错误。返回码：" + IBSReturnCode + "返回信息：" + IBSReturnMsg);
        }

    }
}
