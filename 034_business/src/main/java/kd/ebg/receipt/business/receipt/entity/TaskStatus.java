/*
 * Lists the eleven states of a receipt task, each with a numeric id, a Chinese label and an
 * English label.
 */
package kd.ebg.receipt.business.receipt.entity;

public enum TaskStatus {
    /**
     * Ids run 1 to 11 in declaration order, so getId equals ordinal()+1 (FAILED: ordinal 10, id
     * 11), and every enName matches the constant's name().
     */
    CREATE(1, "创建", "CREATE"),
    PROCESSING(2, "预处理中", "PROCESSING"),
    COMPLETED(3, "预处理完成", "COMPLETED"),
    DOWNLOADING(4, "下载中", "DOWNLOADING"),
    DOWNLOADED(5, "下载完成", "DOWNLOADED"),
    RETRYING(6, "失败待重试", "RETRYING"),
    CHECKING(7, "完整度检查中", "CHECKING"),
    CHECKED(8, "完整度检查完成", "CHECKED"),
    MATCHING(9, "回单码匹配中", "MATCHING"),
    FINISH(10, "完成", "FINISH"),
    FAILED(11, "失败", "FAILED");

    private int id;
    private String cnName;
    private String enName;

    TaskStatus(int id, String cnName, String enName) {
        this.id = id;
        this.cnName = cnName;
        this.enName = enName;
    }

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
