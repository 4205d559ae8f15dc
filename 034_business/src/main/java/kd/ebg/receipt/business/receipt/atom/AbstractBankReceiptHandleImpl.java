package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;

/**
 * Base of the bank handlers a receipt task calls (fetch list, download).
 */
public abstract class AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    /**
     * Hook for the handler to get its services before it works; the handler calls it itself.
     */
    public void init(BankReceiptHandleRequest request) {
    }
}
