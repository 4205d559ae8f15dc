package kd.ebg.receipt.banks.cmbc.dc.service.receipt.info;

/**
 * One receipt file of the bank: the local file name, the link the download sends back to the bank
 * ("innerNo+FileName") and, after the download, the file content as the bank sends it (Base64).
 */
public class CmbcFileInfo {

    private String fileName;

    private String fileLink;

    private String fileContent;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
