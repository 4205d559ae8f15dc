/*
 * Builds the b2eElectNoteDownLoad XML request that asks the bank for one receipt file, identified
 * by an inner number and an XML file name, and hands back the bank's reply unchanged. pack draws a
 * sequence id and reads the two identifiers from the request's parameter map. getDownLoadRequest
 * then builds the CMBC root, a requestHeader holding credentials from the per-login config, and an
 * xDataBody, and serialises the result as GBK. parse logs the reply and wraps its full text as a
 * success, and configFactory points the connection at the bank's connect endpoint with an XML
 * content type.
 */
package kd.ebg.receipt.banks.cmbc.dc.service.receipt.api;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import kd.ebg.receipt.banks.cmbc.dc.service.CMBCDCCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Document;
import org.jdom.Element;

public class BankReceiptFileDownImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileDownImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {

        /*
         * 生成流水号，并从paramsMap获取单据号与文件名称
         */
        Map<String, Object> paramsMap = request.getParamsMap();
        // A sequence id is generated on each call and sent as insId in the request body.
        String insId = Sequence.genSequence();
        // Both values are cast to String, so a value of another type throws ClassCastException; a
        // missing key yields null, which is passed on as is.
        String innerNo = (String) paramsMap.get("innerNo");
        String xmlFileName = (String) paramsMap.get("xmlFileName");
        /*
         * 打包报文文件
         */
        String requestStr = getDownLoadRequest(insId, innerNo, xmlFileName);
        // 日志中屏蔽登录密码
        logger.info("民生银行推广版-银行回单下载-请求报文：\n"
                + requestStr.replaceAll("<userPswd>[^<]*</userPswd>", "<userPswd>******</userPswd>"));
        // The returned request still carries the real password; only the logged copy is masked.
        return requestStr;
    }


    private String getDownLoadRequest(String insId, String innerNo, String xmlFileName) {
        String request = "";
        /*
         *        下载银行回单xml报文
         */
        Element root = JDomExtUtils.createRoot("CMBC");
        root.setAttribute("header", "100");
        root.setAttribute("version", "100");
        root.setAttribute("security", "none");
        root.setAttribute("lang", "chs");
        root.setAttribute("trnCode", "b2eElectNoteDownLoad");
        /*
         * 构造requestHeader变量
         */
        String bankLogin = EBContext.getContext().getBankLoginID();
        // Credentials come from the config bound to the bank login of the current context, so that
        // context must already hold a login id.
        CMBCDCCommConfig config = (CMBCDCCommConfig) EBConfigBuilder.getInstance().buildConfig(
                CMBCDCCommConfig.class, bankLogin);
        String clientId = config.getReceipFitchList_clientId();
        String userId = config.getReceipFitchList_userId();
        String userPswd = config.getReceipFitchList_psd();
        Element header = JDomUtils.addChild(root, "requestHeader");
        String dtClient = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyy-MM-dd HH:mm:ss"));
        JDomUtils.addChild(header, "dtClient", dtClient);
        JDomUtils.addChild(header, "clientId", clientId);
        JDomUtils.addChild(header, "userId", userId);
        JDomUtils.addChild(header, "userPswd", userPswd);
        String language = "chs";
        JDomUtils.addChild(header, "language", language);
        String appId = "nsbdes";
        JDomUtils.addChild(header, "appId", appId);
        String appVer = "203";
        JDomUtils.addChild(header, "appVer", appVer);
        /*
         *  构造xDataBody变量
         */
        Element body = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(body, "insId", insId);
        JDomUtils.addChild(body, "innerNo", innerNo);
        JDomUtils.addChild(body, "xmlFileName", xmlFileName);
        /*
         *  生成xml文件
         */
        request = JDomExtUtils.doc2StrGBK(new Document(root));
        return request;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // Long replies are cut to their first 5000 characters in the log only; the full text is
        // what success wraps.
        logger.info("CMBC_DC-银行回单文件下载-响应报文：\n" + (responseStr.length() > 5000 ? responseStr.substring(0, 5000) : responseStr));
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The query implementation returns this same business code and description.
        return "CMBC_DC_BANK_RECEIPT_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "民生银行推广版银行回单查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The query implementation sets the same endpoint and header, so both requests reach the
        // same URI.
        factory.setUri("/eweb/b2e/connect.do");
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
