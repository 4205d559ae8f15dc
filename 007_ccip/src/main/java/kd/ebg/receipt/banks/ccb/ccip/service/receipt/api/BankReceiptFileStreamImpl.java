/*
 * Reuses the front-proxy file download of BankReceiptDownload and changes only where it connects.
 * configFactory reads the current login's CCIP configuration and sets plain HTTP on the file port,
 * leaving the rest of the exchange to the parent class.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.api;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.business.receipt.atom.impl.BankReceiptDownload;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 从前置机(建行)的文件业务端口取回单文件流：请求与应答同前置机代理的文件下载（BankReceiptDownload），
 * 地址为前置机IP、文件业务端口（frontProxy_Port）。
 */
public class BankReceiptFileStreamImpl extends BankReceiptDownload {

    @Override
    public void configFactory(ConnectionFactory factory) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The login comes from EBContext, so the context must already name a bank login before the
        // factory is configured.
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);
        factory.setProtocol("http");
        // String.valueOf turns the configured file port into the text form that setPort takes; the
        // job test fills it through the frontProxy_Port setting.
        factory.setPort(String.valueOf(config.getEbgProxyFilePort()));
    }

    @Override
    public String getBizCode() {
        return "CCB_CCIP_FILE_STREAM";
    }

    @Override
    public String getBizDesc() {
        return "建行企业现金管理直连版回单文件流下载";
    }
}
