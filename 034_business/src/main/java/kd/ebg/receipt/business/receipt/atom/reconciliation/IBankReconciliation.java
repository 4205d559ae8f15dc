package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.atomic.IBankService;

/**
 * 一次银行或前置机对账单请求
 */
public interface IBankReconciliation extends IBankService<BankReconciliationRequest, BankReconciliationResponseEB, BankReconciliationRequest> {
}
