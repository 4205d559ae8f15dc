package kd.ebg.receipt.business.receipt.atom.reconciliation;

/**
 * Base of the bank handlers that download a reconciliation task's files.
 */
public abstract class AbstractBankReconciliationDownloadHandleImpl implements IBankReconciliationHandle {
}
