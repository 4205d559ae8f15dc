package kd.ebg.receipt.business.receipt.atom.reconciliation;

/**
 * Base of the bank handlers that fetch a reconciliation task's file list.
 */
public abstract class AbstractBankReconciliationFetchHandleImpl implements IBankReconciliationHandle {
}
