/*
 * Declares a service contract in which each operation takes one request object and returns a
 * response; three receipt operations share the same query request and response types.
 */
package kd.ebg.receipt.mservice.api;

import kd.ebg.receipt.common.entity.EBRequest;
import kd.ebg.receipt.common.entity.EBResponse;
import kd.ebg.receipt.common.entity.biz.detail.DetailRequest;
import kd.ebg.receipt.common.entity.biz.detail.DetailResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;

public interface EBSyncService {
    DetailResponse detail(DetailRequest detailRequest);

    QueryReceiptResponse receipt(QueryReceiptRequest queryReceiptRequest);

    QueryReceiptResponse reconciliation(QueryReceiptRequest queryReceiptRequest);

    QueryReceiptResponse receiptDownload(QueryReceiptRequest queryReceiptRequest);

    EBResponse customize(EBRequest ebRequest);

    /**
     * Unlike the other operations, this one takes and returns plain strings rather than typed
     * request and response objects.
     */
    String receiptService(String request);
}
