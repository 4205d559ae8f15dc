/*
 * Holds one file entry from a receipt file query reply: name, path, random password, signature and
 * hash, all plain strings with getters and setters. The test fills them from the FileName,
 * FilePath, RandomPwd, SignData and HashData elements of each entry.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 * 回单文件查询应答中的一个文件：文件名、路径、随机密码、签名和摘要，下载(FILE03)时送回
 */
public class HistoryReceiptInfo {

    private String fileName;

    private String filePath;

    /**
     * Kept together with signData and hashData so the download request can return all three
     * exactly as received.
     */
    private String randomPwd;

    private String signData;

    private String hashData;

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

    public String getRandomPwd() {
        return randomPwd;
    }

    public void setRandomPwd(String randomPwd) {
        this.randomPwd = randomPwd;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getHashData() {
        return hashData;
    }

    public void setHashData(String hashData) {
        this.hashData = hashData;
    }
}
