/*
 * Queries booked reconciliation files through b2e004034 by delegating to the receipt query
 * component. Each request is converted with BankReconciliationFileAppointmentImpl.toReceiptRequest
 * and then packed or parsed by one BankReceiptFileAppointmentQueryImpl instance. Parsed data is
 * rewrapped as a reconciliation success, and any exceptions the receipt parser throws pass
 * straight through. configFactory applies the receipt query's connection settings.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api;

import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentQueryImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;

/**
 * OFD对账单预约文件查询(b2e004034)：报文、URI与应答同回单的预约查询（BankReceiptFileAppointmentQueryImpl），
 * 应答数据为 ReceiptQueryInfo 列表。
 */
public class BankReconciliationFileAppointmentQueryImpl extends AbstractBankReconciliationImpl implements IBankReconciliation {

    private final BankReceiptFileAppointmentQueryImpl receiptQuery = new BankReceiptFileAppointmentQueryImpl();

    @Override
    public String pack(BankReconciliationRequest request) {
        return receiptQuery.pack(BankReconciliationFileAppointmentImpl.toReceiptRequest(request));
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest request, String responseStr) {
        // Only getData survives the rewrapping, so the caller receives the same ReceiptQueryInfo
        // list the receipt query produced.
        return BankReconciliationResponseEB.success(receiptQuery.parse(BankReconciliationFileAppointmentImpl.toReceiptRequest(request), responseStr).getData());
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "b2e004034";
    }

    @Override
    public String getBizDesc() {
        return "光大银行对账单文件查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        receiptQuery.configFactory(factory);
    }
}
