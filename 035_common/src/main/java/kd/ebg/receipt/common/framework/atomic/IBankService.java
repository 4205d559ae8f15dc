/*
 * Bank service turning a typed request into a typed response, with matching on M and descriptive
 * metadata.
 */
package kd.ebg.receipt.common.framework.atomic;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;
import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;

public interface IBankService<T extends BankRequest, F extends EBBankResponse, M> extends IMatch<M>, IBankServiceDesc {
    F doBiz(T request);
}
