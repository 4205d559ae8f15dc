/*
 * Builds the BY0010 receipt query for one account and one day, and checks the bank's reply to it.
 * pack assembles an XML body from the head returned by createHZYQRoot, a map with the account and
 * date range, and a loopData row. It then prefixes the trade marker from headNumber, and finally
 * TCommon.createCommonMsg adds an 8-digit byte length. parse hands the reply to receiptResponse,
 * which throws a ReceiptException for every failure, so reaching BankReceiptResponseEB.success()
 * means the bank accepted the query. configFactory points the connection at the "uri" bank
 * parameter and sends XML content.
 */
package kd.ebg.receipt.banks.hzyq.dc.service.receipt.api;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.hzyq.dc.service.receipt.utils.TCommon;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.jdom.Element;

/**
 * Description: 回单查询信息
 */
public class BankReceiptQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // The same yyyyMMdd string is used as both beginDate and endDate, so each query covers
        // exactly one day.
        String transDateStr = LocalDateUtil.formatDate(transDate,"yyyyMMdd");

        Element root = new Element("body");
        // erpSysCode and custNo are read from bank parameters here, so pack can throw
        // EBServiceException before anything is built.
        Element head = createHZYQRoot("BY0010");

        Element loopData = new Element("loopData");
        Element map = new Element("map");

        // The account number goes in twice: as compFlowNo in map and as bankAcc in the loopData
        // row.
        JDomUtils.addChild(map,"compFlowNo",accNo);
        JDomUtils.addChild(map,"beginDate",transDateStr);
        JDomUtils.addChild(map,"endDate",transDateStr);

        Element row = new Element("row");
        JDomUtils.addChild(row,"bankAcc",accNo);
        JDomUtils.addChild(loopData,row);

        JDomUtils.addChild(root,head);
        JDomUtils.addChild(root,map);
        JDomUtils.addChild(root,loopData);
        String encoding = RequestContextUtils.getCharset();
        // The body is serialized with the request charset, while TCommon counts its length in the
        // encoding named by the "charset" bank parameter.
        String RspMsg = JDomUtils.root2String(root, encoding);

        // For "BY0010", headNumber gives "10BY0010", so the text becomes "10BY0010<body>…". This
        // marker is inside the length that is counted next.
        String rspMsg = headNumber("BY0010") + RspMsg;

        //添加固定包头
        String requestStr =  TCommon.createCommonMsg(rspMsg);

        // The log holds the message without the 8-digit length prefix.
        logger.info("杭州银行回单信息查询(BY0010) 请求：{}",rspMsg);

        return  requestStr;

    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {

        logger.info("杭州银行回单单笔信息查询(BY0010) 响应：{}",responseStr);

        // Nothing is extracted from the reply. receiptResponse either returns normally or throws,
        // so a failed reply never reaches the success result.
        receiptResponse(responseStr);

        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "BY0010";
    }

    @Override
    public String getBizDesc() {
        return "杭州银行回单信息查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The parent configuration runs first, and the uri and Content-Type below are then set on
        // top of it.
        super.configFactory(factory);
        // If the parameter lookup throws, the error is logged and configuration stops with a
        // ReceiptException. An empty uri sends the request to the root path.
        String uri = "";
        try{
            uri = RequestContextUtils.getBankParameterValue("uri");
        }catch (Exception e){
            logger.error("杭州银企获取uri异常",e);
            throw new ReceiptException("杭州银企获取uri异常：" + e.getMessage());
        }
        logger.info("杭州财政系统URI路径:{}",uri);

        factory.setUri(uri);
        factory.setHttpHeader("Content-Type", "application/xml");

    }

    /**
     * Builds the head element with the ERP system code and customer number taken from bank
     * parameters, plus the given trade name.
     */
    public static Element createHZYQRoot(String tradeName) throws EBServiceException{
        Element head = new Element("head");
        JDomUtils.addChild(head,"erpSysCode", RequestContextUtils.getBankParameterValue("erpSysCode"));
        JDomUtils.addChild(head,"custNo",RequestContextUtils.getBankParameterValue("custNo"));
        JDomUtils.addChild(head,"tradeName",tradeName);
        return head;
    }

    /**
     * 杭州银行报文头前两位，为交易码后两位
     * @param tradeName
     * @return
     */
    public static String headNumber(String tradeName){
        // The last two characters of the code are put in front of it: "BY0010" → "10" + "BY0010".
        // A code shorter than two characters makes substring throw.
        int i = 2;
        String lx = tradeName.substring(tradeName.length()-i, tradeName.length());
        return lx + tradeName;
    }

    /**
     * Returns normally only when retCode is "0" and no row reports orderSTT "9" or "91"; every
     * other outcome throws a ReceiptException carrying the bank's code and message.
     */
    public static void receiptResponse(String response){

        // Null or whitespace-only input is rejected before any XML parsing.
        if (response == null || response.trim().length() == 0)
            throw new ReceiptException("银行返回响应报文为空");

        // The reply is always parsed as GBK, whatever charset was used to build the request.
        Element root = JDomUtils.str2DocGBK(response).getRootElement();
        Element head = JDomUtils.getUnNullChildElement(root, "head");
        String retCode = JDomUtils.getUnNullChildText(head,"retCode");
        String retMsg = JDomUtils.getUnNullChildText(head,"retMsg");

//        0 成功
//        2 交易失败
//        9 通讯超时或异常
        if ("0".equalsIgnoreCase(retCode)){
            Element map = JDomUtils.getUnNullChildElement(root, "map");
            String totalNum = JDomUtils.getUnNullChildText(map,"totalNum");
            // totalNum is only logged and is never compared with the number of rows.
            logger.info("杭州银行本次获取回单数量：" + totalNum);

            Element loopData = JDomUtils.getUnNullChildElement(root, "loopData");
            List<Element> rows = JDomExtUtils.getChildrenElement(loopData, "row");

            // The first row whose orderSTT is "9" or "91" aborts the check. Other statuses pass.
            // An empty loopData has nothing to check and counts as success.
            rows.forEach(element -> {
                String orderSTT = JDomUtils.getUnNullChildText(element,"orderSTT");
                String orderSRR = JDomUtils.getUnNullChildText(element,"orderSRR");
                if (Objects.equals(orderSTT,"9") || Objects.equals(orderSTT,"91")) {
                    throw new ReceiptException(String.format("回单处理失败，银行接口返回错误码为[%s],响应说明为：[%s]",orderSTT,orderSRR));
                }
            });
        }else if ("9".equalsIgnoreCase(retCode)){
            throw new ReceiptException("通讯超时或异常。银行返回码："+retCode+"  返回信息："+retMsg);
        }else if ("2".equalsIgnoreCase(retCode)){
            throw new ReceiptException("交易失败。银行返回码："+retCode+"  返回信息："+retMsg);
        }else {
            throw new ReceiptException("交易失败。银行返回码："+retCode+"  返回信息："+retMsg);
        }
    }
}
