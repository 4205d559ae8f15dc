package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;

/**
 * Turns a receipt query into the bank's message and the bank's reply into a query response.
 */
public interface IReceiptTransfer {

    String pack(ReceiptRequest request);

    ReceiptResponseEB parse(ReceiptRequest request, String responseStr);
}
