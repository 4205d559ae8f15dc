/*
 * Mutable answer body of a receipt query that holds three kinds of data: the receipt list, the
 * connection values for fetching receipt files (host, port, user name, proxy, file server and TCP
 * URLs), and paging counters. Nothing ties the paging fields together here, so totalCount,
 * pageSize, pageNum and lastPage stay exactly as the bank-side code set them.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

import java.util.List;

/**
 * Body of a QueryReceiptResponse: the receipts found, where the files can be fetched, and paging.
 */
public class QueryReceiptResponseBody {

    /**
     * Primitive int, so a body where it was never set reads 0, which is not the completed value.
     */
    private int completeFlag; // 1 = 查询完成

    private String fileFlag;

    private String host;

    private String userName;

    /**
     * Held as text rather than a number, so a caller that needs an int must parse it.
     */
    private String port;

    private String proxy;

    private String fileServerUrl;

    private String tcpUrl;

    /**
     * Null until setDetails is called; the list reference is stored as given.
     */
    private List<ReceiptDetail> details;

    private int pageNum;

    private int pageSize;

    private int totalCount;

    /**
     * Defaults to false, so a body where it was never set looks as if more pages follow.
     */
    private boolean lastPage;

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public String getFileFlag() {
        return fileFlag;
    }

    public void setFileFlag(String fileFlag) {
        this.fileFlag = fileFlag;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public void setTcpUrl(String tcpUrl) {
        this.tcpUrl = tcpUrl;
    }

    public List<ReceiptDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReceiptDetail> details) {
        this.details = details;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
