package kd.ebg.receipt.common.entity.biz.receipt;

import kd.ebg.receipt.common.entity.api.EBBaseRequest;

/**
 * Receipt or reconciliation query of one account. extData carries the bank version id for the
 * "receiptAccount" listing.
 */
public class QueryReceiptRequest extends EBBaseRequest {

    private QueryReceiptRequestHeader header;

    private QueryReceiptRequestBody body;

    private String extData;

    public QueryReceiptRequestHeader getHeader() {
        return header;
    }

    public void setHeader(QueryReceiptRequestHeader header) {
        this.header = header;
    }

    public QueryReceiptRequestBody getBody() {
        return body;
    }

    public void setBody(QueryReceiptRequestBody body) {
        this.body = body;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
