package kd.ebg.receipt.common.constant;

/**
 * Upload state of a whole download task (upload_flag of receipt_download_task and
 * reconcilia_download_task). The id is what is stored; UN_UPLOAD is the state of a new task.
 */
public enum UploadTaskStatusEnum {
    UN_UPLOAD(0, "未上传", "UN_UPLOAD"),
    UPLOAD_PROCESSING(1, "上传中", "UPLOAD_PROCESSING"),
    UPLOAD_SUCCESS(2, "上传成功", "UPLOAD_SUCCESS"),
    UPLOAD_FAIL(3, "上传失败", "UPLOAD_FAIL");

    UploadTaskStatusEnum(int id, String cnName, String enName) {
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
