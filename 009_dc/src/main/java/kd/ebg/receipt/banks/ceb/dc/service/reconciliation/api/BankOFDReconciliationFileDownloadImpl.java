/*
 * Downloads OFD reconciliation files by delegating to the receipt download component. Every call
 * converts the reconciliation request with BankReconciliationFileAppointmentImpl.toReceiptRequest
 * and forwards it to one BankOFDReceiptFileDownloadImpl instance. The parsed data is then
 * rewrapped as a reconciliation success. configFactory passes the connection factory through, so
 * both share one connection setup.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api;

import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankOFDReceiptFileDownloadImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;

/**
 * OFD对账单文件下载请求(downloadFile)：同回单文件下载（BankOFDReceiptFileDownloadImpl），文件名与路径取自上下文的
 * runningParams fileName/filePath；应答原样返回。
 */
public class BankOFDReconciliationFileDownloadImpl extends AbstractBankReconciliationImpl implements IBankReconciliation {

    /**
     * A single instance serves pack, parse and configFactory for this object.
     */
    private final BankOFDReceiptFileDownloadImpl receiptDownload = new BankOFDReceiptFileDownloadImpl();

    @Override
    public String pack(BankReconciliationRequest request) {
        return receiptDownload.pack(BankReconciliationFileAppointmentImpl.toReceiptRequest(request));
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest request, String responseStr) {
        // Only the receipt response's data is kept. Any exception thrown by the receipt parse
        // propagates unchanged.
        return BankReconciliationResponseEB.success(receiptDownload.parse(BankReconciliationFileAppointmentImpl.toReceiptRequest(request), responseStr).getData());
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "downloadFile";
    }

    @Override
    public String getBizDesc() {
        return "光大银行OFD对账单文件下载请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        receiptDownload.configFactory(factory);
    }
}
