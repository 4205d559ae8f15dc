/*
 * Requests a bank receipt file for one account and returns its content. pack builds a GBK XML
 * request under message code 0095 from the account number and a uniqueCode taken from the
 * request's parameter map. parse reads the reply: return code "000" yields the trimmed fileData
 * text, and any other code raises a service exception. pack and parse share no state.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt.api;

import java.util.Map;

import kd.ebg.receipt.banks.gdb.dc.service.receipt.Packer;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 获取回单文件流
 *
 */
public class BankReceiptImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        Map<String, Object> paramsMap = bankReceiptRequest.getParamsMap();
        // The cast needs the "uniqueCode" entry to be a String, or a ClassCastException is thrown
        // here.
        String uniqueCode = (String) paramsMap.get("uniqueCode");

        Element root = Packer.createRootNode();
        // The message code matches getBizCode, and a new sequence number is taken for each packed
        // request.
        Element message = Packer.createMessageNode(root, "0095", Packer.getSeqNo());
        Element body = JDomUtils.addChild(message, "Body");

        JDomUtils.addChild(body, "account", bankReceiptRequest.getAccNo());
        JDomUtils.addChild(body, "ccyType", "156");
        JDomUtils.addChild(body, "fileType", "P");
        JDomUtils.addChild(body, "uniqueCode", uniqueCode);
        // The request is serialized in GBK, the same encoding parse uses to read the reply.
        return JDomUtils.root2String(root, "GBK");
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {

        logger.info("接收请求报文>>>>>>>>{}", responseStr);

        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element message = JDomUtils.getUnNullChildElement(root, "Message");

        Element commHead = JDomUtils.getUnNullChildElement(message, "commHead");
        String retCode = JDomUtils.getUnNullChildTextTrim(commHead, "retCode");
        Element body = JDomUtils.getUnNullChildElement(message, "Body");

        logger.info("retCode:" + retCode);
        // Only "000" counts as success, compared case-insensitively, and it is checked before Body
        // is read.
        if("000".equalsIgnoreCase(retCode)){
            // JDOM returns null when there is no fileData child, so success can be built with a
            // null payload.
            String fileData = body.getChildTextTrim("fileData");
            // This logs the whole file content, so log size grows with the receipt.
            logger.info("获取到的文件流为>>>>>>>>{}", fileData);
            return BankReceiptResponseEB.success(fileData);
        } else {
            throw EBExceiptionUtil.serviceException("本次查询返回了非正常的返回码:" + retCode);
        }

    }

    @Override
    public String getDeveloper() {
        return "devx";
    }

    @Override
    public String getBizCode() {
        return "0095";
    }

    @Override
    public String getBizDesc() {
        return "获取回单文件文件流";
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The base setup runs first so that this Content-Type header is applied on top of it.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
