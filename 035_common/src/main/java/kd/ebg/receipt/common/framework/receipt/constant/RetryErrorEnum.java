/*
 * Message fragments that mark a failure as worth retrying. isNeedRetryByMsg checks every constant
 * and reports a retry when the given message contains any fragment. setMsg changes the shared enum
 * constant itself, so a new value affects every later check in the JVM.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public enum RetryErrorEnum {

    FRONT_PROXY_IP_IS_EMPTY("前置机代理程序IP地址配置为空"),
    FRONT_PROXY_PORT_IS_EMPTY("前置机代理程序端口配置为空"),
    FRONT_PROXY_PATH_IS_EMPTY("前置机上回单文件目录配置为空"),

    BANK_PROCESSING("银行处理中"),
    BANK_PROCESSING_TOW("银行正在处理中"),

    BANK_FTP_IP_IS_EMPTY("银行sftp服务器IP地址为空"),
    BANK_FTP_PORT_IS_EMPTY("银行sftp服务器端口为空"),
    FTP_PATH_IS_EMPTY("银行SFTP文件保存子路径为空"),
    FTP_USER_NAME_IS_EMPTY("登录SFTP服务器使用的用户名为空"),
    FTP_PASSWORD_IS_EMPTY("登录SFTP服务器使用的密码为空"),

    CONNECTION_REFUSED("connection refused: connect"),

    CONNECTION_TIME_OUT("connection time out"),

    CONNECT_ERROR("通信错误");

    private String msg;


    RetryErrorEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * The match is a case-sensitive substring test, so "Connection refused: connect" does not
     * match "connection refused: connect". A message that EBGStringUtils.isEmpty treats as empty
     * returns false before the scan.
     */
    public static boolean isNeedRetryByMsg(String message) {
        if (EBGStringUtils.isEmpty(message)) {
            return false;
        }
        RetryErrorEnum[] errorEnums = RetryErrorEnum.values();
        for (RetryErrorEnum e : errorEnums) {
            if (message.contains(e.getMsg())) {
                return true;
            }
        }
        return false;
    }

}
