/*
 * Plain holder of a detail query's date range and paging state, set and read through its
 * accessors.
 */
package kd.ebg.receipt.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;

/**
 * 交易明细查询请求: the account comes from the header; dates and paging from the fields here.
 */
public class BankDetailRequest extends BankRequest {

    /**
     * Neither date is checked here, so their order and nulls are left to callers.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Starts at 0 when never set; pageNum and nextPageTag mirror the same-named fields of
     * EBBankDetailResponse.
     */
    private int pageNum;
    private String nextPageTag;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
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
