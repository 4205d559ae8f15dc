/*
 * Error categories, each pairing a numeric code with a Chinese message. The codes step by hundreds
 * except for 250, and both values are fixed when each constant is created.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

/**
 * 错误代码枚举
 */
public enum ErrorCodeEnum {

    /**
     * 错误主要划分为几个大类
     * 100 -- 银行返回的错误
     * 200 -- 连接相关异常
     * 250 -- 前置机锁获取异常
     * 300 -- 超时
     * 400 -- 数据库异常
     * 500 -- 系统运行类异常
     * 600 -- 未知异常
     */
    BANK_RESPONSE_ERROR(100, "银行返回异常"),
    CONNECT_ERROR(200, "连接异常"),
    LOGINACCESS_ERROR(250, "前置机锁获取异常"),
    WAIT_TIMEOUT_ERROR(300, "等待超时异常"),
    DATABASE_ERROR(400, "数据库异常"),
    SYSTEM_ERROR(500, "系统运行异常"),
    UNKOWN_ERROR(600, "未知异常");

    /**
     * The code is a boxed Integer, so compare results of getCode with equals; == on values such as
     * 250 may fail outside the Integer cache.
     */
    private Integer code;
    private String msg;

    ErrorCodeEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
