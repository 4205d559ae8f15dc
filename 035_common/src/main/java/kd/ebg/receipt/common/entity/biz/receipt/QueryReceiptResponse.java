package kd.ebg.receipt.common.entity.biz.receipt;

/**
 * Answer to a QueryReceiptRequest. extData carries JSON for the "receiptAccount" listing; exception is the
 * bank-side failure, when there is one.
 */
public class QueryReceiptResponse {

    private QueryReceiptResponseBody body;

    private String extData;

    private Exception exception;

    public QueryReceiptResponseBody getBody() {
        return body;
    }

    public void setBody(QueryReceiptResponseBody body) {
        this.body = body;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
