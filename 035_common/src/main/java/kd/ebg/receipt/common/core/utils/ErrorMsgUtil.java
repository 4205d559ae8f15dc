package kd.ebg.receipt.common.core.utils;

import java.util.Locale;

/**
 * Turns the message of an SFTP failure into a message for the task's user.
 */
public class ErrorMsgUtil {

    /**
     * Names the file (when given), explains the common causes (login refused, address refused,
     * time-out, missing file) and always ends with the original message in brackets, so retry rules
     * that look for words of it (RetryErrorEnum) still find them.
     */
    public static String getSFTPErrorMSG(String fileName, String errorMsg) {
        String original = errorMsg == null ? "" : errorMsg;
        String lower = original.toLowerCase(Locale.ENGLISH);
        StringBuilder msg = new StringBuilder();
        if (StringUtils.isEmpty(fileName)) {
            msg.append("SFTP获取回单文件失败：");
        } else {
            msg.append("SFTP获取回单文件").append(fileName).append("失败：");
        }
        if (lower.contains("auth fail")) {
            msg.append("登录验证失败，请检查配置的SFTP的账号和密码是否正确。");
        } else if (lower.contains("connection refused")) {
            msg.append("连接被拒绝，请检查配置SFTP的IP和端口是否正确。");
        } else if (lower.contains("timeout") || lower.contains("timed out") || lower.contains("time out")) {
            msg.append("连接SFTP服务器超时，请检查网络及SFTP的IP和端口。");
        } else if (lower.contains("no such file")) {
            msg.append("SFTP服务器上不存在该文件或目录，请检查SFTP文件路径。");
        }
        msg.append('[').append(original).append(']');
        return msg.toString();
    }
}
