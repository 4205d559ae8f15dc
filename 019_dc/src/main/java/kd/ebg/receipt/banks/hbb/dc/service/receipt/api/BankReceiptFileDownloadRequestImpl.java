/*
 * Sends the bank's receipt-file download (apply) request. pack logs the caller's prebuilt request
 * string and passes it through unchanged. configFactory points the connection at the ReceiptApply
 * endpoint, with the configured cipher carried in the query string. parse logs the raw reply and
 * wraps it as a success. No XML is built or read here: the body arrives fully formed in
 * BankReceiptRequest and the response goes back as-is.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.api;

import kd.ebg.receipt.banks.hbb.dc.service.receipt.HbbDcCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class BankReceiptFileDownloadRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFileDownloadRequestImpl.class);


    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String detailRequest = bankReceiptRequest.getRequestStr();
        logger.info("HBB_DC-银行回单文件下载查询-请求报文：\n" + detailRequest);
        return detailRequest;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        logger.info("HBB_DC-银行回单文件下载查询-响应报文：\n" + responseStr);
        // The reply body is not inspected, so an error code inside the bank's answer is still
        // returned wrapped as success.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "HBB_DC_RECEIPT_DOWNLOAD_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "河北银行回单文件下载请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        HbbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(HbbDcCommConfig.class, bankLoginId);
        // The cipher is looked up per bank login taken from the current context. It is URL-encoded
        // in the request charset because it travels as a query parameter, where characters such as
        // & or = would otherwise break the query.
        String cipher = EBGStringUtils.urlEncode(config.getCipher(), RequestContextUtils.getCharset());
        factory.setUri("eb2e/eb2e-acmgmt.ReceiptApply.do?userPassword=" + cipher + "&SIGDATA=1");
        factory.setHttpHeader("Content-Type","application/xml");
    }
}
