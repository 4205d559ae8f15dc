package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;

/**
 * Turns a reconciliation request into the message sent and the reply into a response.
 */
public interface IBankReconciliationTransfer {

    String pack(BankReconciliationRequest request);

    BankReconciliationResponseEB parse(BankReconciliationRequest request, String responseStr);
}
