/*
 * Plain holder of one page's details and its paging state; the list is stored as given, not
 * copied.
 */
package kd.ebg.receipt.business.detail.bank;

import java.util.List;

import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 交易明细查询结果: one page of details and where the next page starts.
 */
public class EBBankDetailResponse extends EBBankResponse {

    private List<DetailInfo> details;
    /**
     * False by default, also after the list constructor, so a sender must set it to mark the final
     * page.
     */
    private boolean lastPage;
    private int pageNum;
    private String nextPageTag;

    public EBBankDetailResponse() {
    }

    /**
     * Sets only details; pageNum stays 0 and nextPageTag stays null.
     */
    public EBBankDetailResponse(List<DetailInfo> details) {
        this.details = details;
    }

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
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
