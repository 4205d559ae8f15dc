/*
 * Turns the bank's GBK-encoded FOX statement XML into a ReceiptResponseEB holding one ReceiptInfo
 * per STMTTRN transaction. The status CODE under SECURITIES_MSGSRSV1/SCUSTSTMTTRNRS picks the
 * path: "6421" returns an empty finished result, "0" goes on to map each transaction, and any
 * other code throws. Each record takes its account number from the request, its counterparty,
 * amounts and date from the transaction element, and its currency from the statement-level CURDEF.
 * The stored JSON comes from MatchRule applied to the raw transaction element.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

public class ReceiptParser {
    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptParser.class);

    public static ReceiptResponseEB parse(ReceiptRequest request, String responseStr) {
        ReceiptResponseEB response = new ReceiptResponseEB();
        // The flag stays 0 until one of the successful return paths sets it to 1; the throwing
        // paths never reach that point.
        response.setCompleteFlag(0);
        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element securitiesMsg = root.getChild("SECURITIES_MSGSRSV1");
        if (securitiesMsg == null) {
            throw EBExceiptionUtil.serviceException("银行未返回SECURITIES_MSGSRSV1节点银企平台无法解析,查询回单失败。如需了解详情请联系银行客户经理。");
        }
        Element stmtTrnRs = securitiesMsg.getChild("SCUSTSTMTTRNRS");
        Element status = stmtTrnRs.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        String msg = status.getChildTextTrim("MESSAGE");
        // Code 6421 counts as a finished query with no receipts, so the caller gets an empty list
        // and a complete flag instead of an exception.
        if ("6421".equals(iRetCode)){
            response.setCompleteFlag(1);
            List<ReceiptInfo> infosList = new ArrayList<>(16);
            response.setReceiptInfos(infosList);
            return response;
        }
        // Every code other than "0" and "6421" ends the call here, with the bank's code and
        // MESSAGE text in the exception.
        if (!"0".equals(iRetCode))
        {
            throw EBExceiptionUtil.serviceException("银行返回的状态码："+iRetCode+"状态描述："+msg+"表示查询失败。如需了解详情请联系银行客户经理。");
        }
        Element stmtrs = stmtTrnRs.getChild("SCUSTSTMTRS");
        // The currency is read once per statement and copied into every record built below.
        String CurrType = stmtrs.getChildText("CURDEF");
        Element  tranList = stmtrs.getChild("TRANLIST" );
        List localList = tranList.getChildren("STMTTRN");
        List receiptInfoList = new ArrayList(16);

        for (Iterator iterator = localList.iterator(); iterator.hasNext(); ) {
            ReceiptInfo rInfo = new ReceiptInfo();
            Element e = (Element) iterator.next();
            String Balance = e.getChildTextTrim("BALAMT");
            String RecipAccNo =e.getChildText("CORRELATE_ACCTID");
            String RecipName = e.getChildText("CORRELATE_NAME");
            String RecipBankName = e.getChildText("CORRELATE_BANKNAME");
            String Summary = e.getChildText("MEMO");
            // When MEMO is empty, the use text is left unset on this record.
            if(EBGStringUtils.isEmpty(Summary)){

            }else{
                // When "@KD" is present, the marker and the eight characters before it are
                // dropped. For example, "abc12345678@KDxyz" has the marker at index 11, so first
                // is "abc", last is "xyz" and the use text becomes "abcxyz".
                int index = Summary.indexOf("@KD");
                String first = null,last = null;
                if (index != -1) {
                    first = Summary.substring(0, index - 8);
                    last = Summary.substring(index + 3);
                    rInfo.setUseCn(first + "" + last);
                }else{
                    rInfo.setUseCn(Summary);
                }
            }
            String Time = e.getChildText("DTACCT");  //交易时间
            // Keeps only the date part before the "T" of DTACCT and strips the hyphens, so a
            // yyyy-MM-dd value becomes yyyyMMdd for the transaction date and the receipt number.
            Time = Time.substring(0, Time.indexOf("T"));
            Time = Time.replace("-","");
            String ATTACHINFO = e.getChildText("ATTACHINFO");  //交易流水
            String CreditAmount = e.getChildText("TRNAMT");
            rInfo.setAccNo(request.getAccNo());     //申请账号
            rInfo.setOppAccNo(RecipAccNo);          //对方账号
            rInfo.setOppAccName(RecipName);         //对方户名
            rInfo.setOppBankName(RecipBankName);    //对方银行名
            // A DEBIT sets the debit amount to TRNAMT and the credit amount to "0". A CREDIT sets
            // only the credit amount. Any other TRNTYPE sets neither, although Amount is still set
            // to TRNAMT below.
            if("DEBIT".equals(e.getChildText("TRNTYPE"))){
                rInfo.setDebitAmount(CreditAmount);
                rInfo.setCreditAmount("0");
            }
            if("CREDIT".equals(e.getChildText("TRNTYPE"))){
                rInfo.setCreditAmount(CreditAmount);
            }

            rInfo.setCurrency(CurrType);

            String accNo = request.getAccNo();
            String oppAccNo ="e";
            // 交易日期取本笔的记账日期(yyyyMMdd)
            String transDate = Time;
            String Amount = Balance;
            String cdFlag = "e";
            String serialNo = ATTACHINFO;
            StringBuilder stringBuffer = new StringBuilder();
            // The receipt number joins fixed fields with hyphens. Account "123", date "20240101"
            // and serial "S9" give "123-e-20240101-e-e-S9", so two transactions with the same date
            // and ATTACHINFO on one account get the same number.
            stringBuffer.append(accNo).append('-')
                    .append(oppAccNo).append('-')
                    .append(transDate).append('-')
                    .append("e").append('-')
                    .append(cdFlag).append('-')
                    .append(serialNo);
            String detailNo = stringBuffer.toString();
            rInfo.setFileFlag("0");
            rInfo.setTranSerialNo(ATTACHINFO);
            rInfo.setReceiptNo(detailNo);
            rInfo.setJson(detailNo);
            rInfo.setAmount(CreditAmount);
            rInfo.setTransDate(Time);
            rInfo.setTranSerialNo(ATTACHINFO);
            // This structured JSON replaces the receipt number that setJson stored a few lines
            // above, so it is the value the record finally carries.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(e);
            rInfo.setJson(jsonStr);
            receiptInfoList.add(rInfo);
        }
        response.setReceiptInfos(receiptInfoList);
        response.setCompleteFlag(1);
        return response;

    }
}
