/*
 * Supplies a batch sequence ID string for a bank service.
 */
package kd.ebg.receipt.common.framework.atomic;

public interface IBankBatchSeqIDCreator extends IBankServiceDesc {
    String getBankBatchSeqID();
}
