/*
 * Runs a reconciliation query. The client request is converted into a ReceiptRequest and passed to
 * the receipt implementation for the context's bank version, and the bank reply is converted back.
 * Unlike the receipt methods, it applies no search-date limit and never changes the log context.
 * It takes the front-end access lock only when the implementation asks for one.
 */
package kd.ebg.receipt.business.receipt;

import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.framework.biz.EBServiceMethod;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.FEPAccessUtil;

public class ReconciliationMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) {

        AccessUtils.checkQueryAllowed(context);
        // The converted request goes to the bank as it is, with no change to its date range.
        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        try {
            IReceipt receiptImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IReceipt.class,
                    receiptRequest);
            // Lock is keyed by the bank version id in both arguments. Permission is checked again
            // after the lock is obtained.
            if (receiptImpl.needLock()) {
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                AccessUtils.checkQueryAllowed(context);
            }
            response = receiptImpl.queryReceipt(receiptRequest);
        } finally {
            // Runs even when the bank call throws. In that case the exception propagates and no
            // conversion happens.
            FEPAccessUtil.release(access);
        }

        return ReceiptConvert.convert(response);
    }

    public String bizName() {
        return "reconciliation";
    }

    public boolean needCheckAccNo() {
        return true;
    }
}
