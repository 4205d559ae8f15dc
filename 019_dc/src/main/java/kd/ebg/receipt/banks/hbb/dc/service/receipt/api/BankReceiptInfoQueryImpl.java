/*
 * Queries the bank for receipt information. The request string arrives ready-made in
 * BankReceiptRequest and is only logged and forwarded by pack. configFactory aims the connection
 * at the ReceiptQry endpoint with the login's cipher and an XML content type. parse hands the raw
 * reply back as a success. The request body is neither built nor checked here.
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

public class BankReceiptInfoQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoQueryImpl.class);


    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String detailRequest = bankReceiptRequest.getRequestStr();
        logger.info("HBB_DC-银行回单信息查询-请求报文：\n" + detailRequest);
        return detailRequest;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        logger.info("HBB_DC-银行回单信息查询-响应报文：\n" + responseStr);
        // Success is returned whatever the reply contains, so any return-code check has to happen
        // after this call.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "HBB_DC_RECEIPT_INFO_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "河北银行回单信息查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        HbbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(HbbDcCommConfig.class, bankLoginId);
        // The config is resolved for the bank login of the current context. The cipher is
        // URL-encoded with the request charset so it survives as the userPassword query value.
        String cipher = EBGStringUtils.urlEncode(config.getCipher(), RequestContextUtils.getCharset());
        factory.setUri("eb2e/eb2e-acmgmt.ReceiptQry.do?userPassword=" + cipher + "&SIGDATA=1");
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
