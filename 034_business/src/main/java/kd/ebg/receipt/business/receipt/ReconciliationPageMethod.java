/*
 * Runs paged reconciliation queries. The client's page number and size are copied onto the
 * converted request, and the request is tagged with the same receiptPage sub-business type used by
 * the paged receipt query. It is then passed to the bank implementation for the context's bank
 * version, under the access lock when needed. After conversion, the paging results from the bank
 * response are written into the client response body. No search-date limit is applied and the log
 * context is not switched.
 */
package kd.ebg.receipt.business.receipt;

import java.net.MalformedURLException;

import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.framework.biz.EBServiceMethod;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.FEPAccessUtil;

public class ReconciliationPageMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationPageMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);
        // Page values are copied without validation; the chosen bank implementation receives them
        // as given.
        receiptRequest.setPageNum(request.getBody().getPageNum());
        receiptRequest.setPageSize(request.getBody().getPageSize());
        // Uses the same sub-business type marker as ReceiptPageMethod even though this method is
        // registered as reconciliationPage.
        receiptRequest.getHeader().setSubBizType("receiptPage");

        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        QueryReceiptResponse queryReceiptResponse = new QueryReceiptResponse();
        try {
            IReceipt receiptPageImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID()
                    , IReceipt.class
                    , receiptRequest);

            // Second permission check happens only after the lock is obtained, just before the
            // bank call.
            if (receiptPageImpl.needLock()) {
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                AccessUtils.checkQueryAllowed(context);
            }
            response = receiptPageImpl.queryReceipt(receiptRequest);

            queryReceiptResponse = ReceiptConvert.convert(response);
            //非查询的分页参数指定到response中
            QueryReceiptResponseBody body = queryReceiptResponse.getBody();
            // Paging results are taken from the bank response so the client sees the page actually
            // returned, its size, the total count and whether it is the last page.
            body.setPageNum(response.getPageNum());
            body.setPageSize(response.getPageSize());
            body.setTotalCount(response.getTotalCount());
            body.setLastPage(response.isLastPage());
        } finally {
            // Releases the lock in all cases. If the bank call throws, the exception propagates
            // instead of the empty response created above being returned.
            FEPAccessUtil.release(access);
        }
        return queryReceiptResponse;
    }

    public String bizName() {
        return "reconciliationPage";
    }

    public boolean needCheckAccNo() {
        return true;
    }
}
