/*
 * Submits a receipt job for one account and one transaction date to the bank, and returns the
 * batch reference number the bank assigns. pack formats the date as yyyy-MM-dd and builds an
 * ELECTRONICRECEIPTTRNRQ FOX request behind the same sign-on header used for fetching file names,
 * logging it with the password masked. parse reads STATUS/CODE. On "0" it returns
 * RSBODY/CLT_REF_NO. Otherwise it recovers the number from a MESSAGE reporting that the task
 * already exists, and it throws ReceiptException in every other case. Requests go out as
 * application/x-fox.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt.api;

import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.ebg.receipt.banks.cib.dc.services.receipt.CibDcCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.DateTimeUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 兴业银行通讯报文转换
 */
public class SubmitBankReceiptBatchNoApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SubmitBankReceiptBatchNoApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        // The request's transaction date is formatted as yyyy-MM-dd for RECEIPTDATE, unlike the
        // yyyyMMdd dates ReceiptParser produces.
        String transDateStr = request.getTransDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String requestXml = buildReceiptReq(accNo, transDateStr);
        logger.info("兴业银行获取提交回单批次号-请求报文：\n" + maskPassword(requestXml));
        return requestXml;
    }

    // 日志中隐藏登录密码
    private String maskPassword(String xml) {
        if (xml == null) {
            return null;
        }
        return xml.replaceAll("<USERPASS>[^<]*</USERPASS>", "<USERPASS>******</USERPASS>");
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("兴业银行获取提交回单批次号-响应报文：\n" + responseStr);
        Element fox = parseRoot(responseStr);
        Element sec = JDomExtUtils.getChildElement(fox, "SECURITIES_MSGSRSV1");
        Element ele = JDomExtUtils.getChildElement(sec, "ELECTRONICRECEIPTTRNRS");
        Element sta = JDomExtUtils.getChildElement(ele, "STATUS");
        // The code is trimmed before it is compared, so surrounding whitespace in the reply does
        // not stop the "0" match.
        String code = JDomExtUtils.getChildElement(sta, "CODE").getTextTrim();
        // 请求成功
        if ("0".equals(code)) {
            // On success the batch number is the trimmed text of RSBODY/CLT_REF_NO.
            Element rsb = JDomExtUtils.getChildElement(ele, "RSBODY");
            Element clt = JDomExtUtils.getChildElement(rsb, "CLT_REF_NO");
            return BankReceiptResponseEB.success(clt.getTextTrim());
        }
        // 任务已存在时从返回信息中取批次号
        Element mes = JDomExtUtils.getChildElement(sta, "MESSAGE");
        // MESSAGE is not trimmed. When it starts with the "task already exists" prefix, everything
        // after the prefix is returned as the batch number, so a message of the prefix followed by
        // "ABC123" yields "ABC123". This lets a repeated submission for the same account and date
        // still succeed.
        String message = mes.getText();
        String mark = "已存在任务,批次号为:";
        if (message != null && message.startsWith(mark)) {
            message = message.substring(mark.length());
            return BankReceiptResponseEB.success(message);
        }
        // Reached when the code is not "0" and the message does not carry the prefix. A null
        // MESSAGE text also ends up here.
        throw new ReceiptException(
                "调用ELECTRONICRECEIPTTRNRS接口获取到银行错误报文，银行返回码[" + code + "]:" + message);
    }

    private Element parseRoot(String response) {
        // The response is decoded as GBK, the same charset used to build the request.
        Document doc = JDomUtils.string2Document(response, "GBK");
        return doc.getRootElement();
    }

    /**
     * 组装报文头：FOX/SIGNONMSGSRQV1/SONRQ 登录信息
     */
    private Element buildHeadMessage() {
        // Builds the same sign-on block as GetBankReceiptNameApiImpl, with the receipt-list client
        // ID, user ID and password from the config of the current bank login.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CibDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CibDcCommConfig.class, bankLoginId);
        Element cms = new Element("FOX");
        Element eb = JDomUtils.addChild(cms, "SIGNONMSGSRQV1");
        Element pub = JDomUtils.addChild(eb, "SONRQ");
        JDomUtils.addChild(pub, "DTCLIENT", DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        JDomUtils.addChild(pub, "CID", config.getReceiptFetchListClientId());
        JDomUtils.addChild(pub, "USERID", config.getReceiptFetchListUserId());
        JDomUtils.addChild(pub, "USERPASS", config.getReceiptFetchListPwd());
        JDomUtils.addChild(pub, "GENUSERKEY", "N");
        JDomUtils.addChild(pub, "LANGUAGE", "CHS");
        JDomUtils.addChild(pub, "APPID", "");
        JDomUtils.addChild(pub, "APPVER", "1.0");
        return cms;
    }


    private String buildReceiptReq(String accNo, String transDate) {
        Element head = buildHeadMessage();
        Element sec = JDomUtils.addChild(head, "SECURITIES_MSGSRQV1");
        Element ele = JDomUtils.addChild(sec, "ELECTRONICRECEIPTTRNRQ");
        JDomUtils.addChild(ele, "TRNUID", Sequence.genSequence() + "");
        Element rqb = JDomUtils.addChild(ele, "RQBODY");
        // RECEIPT_TYPE is always sent as "01", and the account and date come from the caller.
        JDomUtils.addChild(rqb, "RECEIPT_TYPE", "01");
        JDomUtils.addChild(rqb, "ACCTID", accNo);
        JDomUtils.addChild(rqb, "RECEIPTDATE", transDate);
        return JDomUtils.element2StringPlain(head,"GBK");
    }

    @Override
    public String getDeveloper() {
        return null;
    }


    @Override
    public String getBizCode() {
        return "CIB_DC_SUBMIT_BATCH_NO";
    }

    @Override
    public String getBizDesc() {
        return "兴业银行提交回单批次号请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Sends the request with the application/x-fox content type, which is the same media type
        // the file-name request uses.
        factory.setHttpHeader("Content-Type", "application/x-fox");
    }
}
