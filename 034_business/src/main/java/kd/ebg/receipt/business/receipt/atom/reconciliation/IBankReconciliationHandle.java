/*
 * Joins the IBankService contract, which takes a BankReconciliationHandleRequest and returns a
 * BankReconciliationResponseEB, with IBankServiceDesc, for every reconciliation-task handler type;
 * isBreak is the only member added here.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.atomic.IBankServiceDesc;

/**
 * 对账单任务的银行处理接口
 */
public interface IBankReconciliationHandle extends IBankServiceDesc,
        IBankService<BankReconciliationHandleRequest, BankReconciliationResponseEB, BankReconciliationHandleRequest> {

    /**
     * By default, handling does not stop after this handler.
     */
    default boolean isBreak() {
        return false;
    }
}
