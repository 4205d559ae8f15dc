package kd.ebg.receipt.common.constant;

/**
 * Result of matching a receipt file to its bank transaction (match_flag of receipt_detail).
 */
public enum MatchStatusEnum {
    SUCCESS(1, "匹配成功", "SUCCESS");

    MatchStatusEnum(int id, String cnName, String enName) {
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
