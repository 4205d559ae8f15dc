/*
 * Mutable holder for the date range and paging values of a receipt query; the setters store values
 * as given, so the yyyyMMdd format and page bounds are not checked here.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

/**
 * Body of a QueryReceiptRequest: dates as yyyyMMdd, page number and size for the paged queries.
 */
public class QueryReceiptRequestBody {

    private String startDate;

    private String endDate;

    /**
     * Both paging fields are primitive ints, so unset paging reads as 0 rather than null.
     */
    private int pageNum;

    private int pageSize;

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

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
