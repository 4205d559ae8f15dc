/*
 * Holds the input of one receipt sync query as plain mutable fields with getters and setters.
 * Nothing here checks them, so the order of the dates and the page values are whatever the caller
 * sets.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;

/**
 * 回单同步查询请求: account, date range and, for paged queries, page number and size.
 */
public class ReceiptRequest extends BankRequest {

    private String accNo;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * An unset page number or page size reads as 0, the int default.
     */
    private int pageNum;
    private int pageSize;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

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

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
