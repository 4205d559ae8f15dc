package kd.ebg.receipt.common.constant;

/**
 * State of the transaction-detail download of a receipt task (detail_flag of
 * receipt_download_task).
 */
public enum DetailDownloadStatusEnum {
    DOWNLOAD_SUCCESS(1, "明细下载成功", "DOWNLOAD_SUCCESS");

    DetailDownloadStatusEnum(int id, String cnName, String enName) {
        this.id = id;
        this.cnName = cnName;
        this.enName = enName;
    }

    private int id;
    private String cnName;
    private String enName;

    public int getId() {
        return id;
    }

    public String getCnName() {
        return cnName;
    }

    public String getEnName() {
        return enName;
    }
}
