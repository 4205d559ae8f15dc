/*
 * Plain holder for one file in a query reply, carrying the file's name and its bank-side path,
 * with unchecked accessors.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd;

/**
 * b2e004034 回单文件查询结果中的一个文件：文件名、银行端文件存放路径
 */
public class ReceiptQueryInfo {

    private String fileName;

    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
