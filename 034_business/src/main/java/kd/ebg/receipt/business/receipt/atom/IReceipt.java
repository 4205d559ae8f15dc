package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.framework.atomic.IBankService;

/**
 * 回单同步查询接口
 */
public interface IReceipt extends IBankService<ReceiptRequest, ReceiptResponseEB, ReceiptRequest> {

    ReceiptResponseEB queryReceipt(ReceiptRequest request);

    /**
     * Whether the query must hold the bank version's front-end lock while it runs; by default it
     * does not.
     */
    default boolean needLock() {
        return false;
    }
}
