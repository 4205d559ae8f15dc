/*
 * Plain request bean for a paged detail query that inherits the customer id and timestamp from
 * EBBaseRequest; it only holds state and checks neither the account nor the dates.
 */
package kd.ebg.receipt.common.entity.biz.detail;

import kd.ebg.receipt.common.entity.api.EBBaseRequest;

/**
 * Transaction detail query of one account over a date range (dates yyyyMMdd); pageNum and
 * nextPageTag continue from a previous response's page.
 */
public class DetailRequest extends EBBaseRequest {

    private String accNo;

    private String startDate;

    private String endDate;

    /**
     * Primitive int, so a request built without setPageNum carries 0 rather than null.
     */
    private int pageNum;

    /**
     * Null until set; DetailResponse has a field of the same name whose value a caller can copy
     * here to ask for the following page.
     */
    private String nextPageTag;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getNextPageTag() {
        return nextPageTag;
    }

    public void setNextPageTag(String nextPageTag) {
        this.nextPageTag = nextPageTag;
    }
}
