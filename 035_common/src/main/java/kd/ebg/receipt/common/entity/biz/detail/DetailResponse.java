package kd.ebg.receipt.common.entity.biz.detail;

import java.util.List;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * Transaction details returned for a DetailRequest, whether that was the last page and where the
 * next page starts; exception is the failure, when there is one.
 */
public class DetailResponse {

    private List<DetailInfo> details;

    private boolean lastPage;

    private int pageNum;

    private String nextPageTag;

    private Exception exception;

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

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
