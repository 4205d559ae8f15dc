/*
 * Supplies a detail sequence ID string for a bank service.
 */
package kd.ebg.receipt.common.framework.atomic;

public interface IBankDetailSeqIDCreator extends IBankServiceDesc {
    String getBankDetailSeqID();
}
