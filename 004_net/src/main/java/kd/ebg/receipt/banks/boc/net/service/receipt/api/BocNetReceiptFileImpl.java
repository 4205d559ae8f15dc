/*
 * Sends one file request for a single receipt and returns the trimmed filecontent text for
 * BankReceiptDownloadImpl to decode. The request uses the same b2e trade code as the query and
 * carries the cached token from BocNetSignOnImpl.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt.api;

import kd.ebg.receipt.banks.boc.net.BankBusinessConfig;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetPacker;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 中国银行直联版回单文件（“是否通过明细生成回单”为是时逐笔获取）：交易码同回单查询，body: actacn、fileid
 * （requestStr）；应答 body: filecontent（Base64）。
 */
public class BocNetReceiptFileImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    @Override
    public String pack(BankReceiptRequest request) {
        // getToken may sign on first; that sign-on waits for the interval too, and this request
        // then waits again, measured from the sign-on's stamp.
        Element root = BocNetPacker.createRoot(getBizCode(), BocNetSignOnImpl.getToken());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "actacn", request.getAccNo());
        JDomUtils.addChild(body, "fileid", request.getRequestStr());
        BocNetPacker.waitInterval();
        return BocNetPacker.toString(root);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        return BankReceiptResponseEB.success(JDomUtils.getUnNullChildTextTrim(BocNetParser.getBody(responseStr), "filecontent"));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // UTF-8 here matches the encoding that BocNetPacker.toString writes.
        factory.setHttpHeader("Content-Type", "application/xml;charset=UTF-8");
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e" + BankBusinessConfig.receiptInterface();
    }

    @Override
    public String getBizDesc() {
        return "中国银行直联版-回单文件";
    }
}
