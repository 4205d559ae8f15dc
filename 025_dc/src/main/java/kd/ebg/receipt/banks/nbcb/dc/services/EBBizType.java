/*
 * Pairs a bank function code with its display name and predefines the codes for login, logout and
 * statement details. NBCBEBankDataHelper.add copies both values into a request's functionId and
 * functionName tags.
 */
package kd.ebg.receipt.banks.nbcb.dc.services;

public class EBBizType {

    private String bizId;
    private String bizName;

    /**
     * These shared instances can be changed through the public setters, and any such change is
     * seen by every caller.
     */
    public static final EBBizType LOGIN_OUT;
    public static final EBBizType LOGIN;
    public static final EBBizType LOGOUT;
    public static final EBBizType DETAIL;
    public static final EBBizType CUR_DETAIL;
    public static final EBBizType HIS_DETAIL;

    static {
        LOGIN_OUT = new EBBizType("L00100", "登录/签退");
        LOGIN = new EBBizType("L00101", "登录");
        LOGOUT = new EBBizType("L00102", "签退");
        DETAIL = new EBBizType("Q00200", "交易明细");
        CUR_DETAIL = new EBBizType("Q00201", "当日明细");
        HIS_DETAIL = new EBBizType("Q00202", "历史明细");
    }

    public EBBizType(String bizId, String bizName) {
        this.bizId = bizId;
        this.bizName = bizName;
    }

    public String getBizId() {
        return this.bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizName() {
        return this.bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    /**
     * Renders the pair for logging; LOGIN, for example, gives "[L00101, 登录]".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(bizId).append(", ").append(bizName).append("]");
        return sb.toString();
    }
}
