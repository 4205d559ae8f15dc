/*
 * Asks the bank for one page of receipt file names for a given client reference number, by sending
 * a FOX XML request under ASYNRECEIPTINFOTRNRQ. pack reads cltRefNo and page from the request's
 * parameter map, builds the sign-on header from the CibDcCommConfig of the current bank login, and
 * logs the XML with the password masked. parse only logs the reply and hands back the raw string
 * as a success, leaving interpretation to the caller. configFactory sends every request with the
 * application/x-fox content type.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt.api;

import java.util.Date;
import java.util.Map;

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
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom.Element;

/**
 * 兴业银行通讯报文转换
 *
 */
public class GetBankReceiptNameApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptNameApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // Both parameters are cast directly. A missing "page" entry makes the unboxing to int
        // throw a NullPointerException, and a value of the wrong type throws ClassCastException.
        Map<String, Object> paramMap = request.getParamsMap();
        String cltRefNo = (String) paramMap.get("cltRefNo");
        int page = (Integer) paramMap.get("page");
        String requestXml = buildAsynReceiptReq(cltRefNo, page);
        logger.info("兴业银行获取回单文件列表-请求报文：\n" + maskPassword(requestXml));
        return requestXml;
    }

    // 日志中隐藏登录密码
    private String maskPassword(String xml) {
        if (xml == null) {
            return null;
        }
        // Replaces whatever text sits between the USERPASS tags with asterisks, so the login
        // password from buildHeadMessage never appears in the log.
        return xml.replaceAll("<USERPASS>[^<]*</USERPASS>", "<USERPASS>******</USERPASS>");
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("兴业银行获取回单文件列表-响应报文：\n" + responseStr);
        return BankReceiptResponseEB.success(responseStr);
    }


    private String buildAsynReceiptReq(String cltRefNo, int page) {
        Element head = buildHeadMessage();
        Element sec = JDomUtils.addChild(head, "SECURITIES_MSGSRQV1");
        Element asy = JDomUtils.addChild(sec, "ASYNRECEIPTINFOTRNRQ");
        // Each request gets a fresh transaction id from Sequence.
        JDomUtils.addChild(asy, "TRNUID", Sequence.genSequence() );
        Element rqb = JDomUtils.addChild(asy, "RQBODY");
        // The page number goes in as an attribute of RQBODY, not as a child element, while
        // CLT_REF_NO is a child element matching the one SubmitBankReceiptBatchNoApiImpl reads
        // from its reply.
        rqb.setAttribute("PAGE", page + "");
        JDomUtils.addChild(rqb, "CLT_REF_NO", cltRefNo);
        return JDomUtils.element2StringPlain(head,"GBK");
    }

    /**
     * 组装报文头：FOX/SIGNONMSGSRQV1/SONRQ 登录信息
     */
    private Element buildHeadMessage() {
        // Credentials are looked up per bank login ID taken from the current EBContext, so this
        // must run inside a context that has that ID set.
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

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CIB_DC_RECEIPT_NAME";
    }

    @Override
    public String getBizDesc() {
        return "兴业银行获取回单文件名";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The superclass setup runs first, and then the content type is set to the FOX media type.
        factory.setHttpHeader("Content-Type", "application/x-fox");
    }
}
