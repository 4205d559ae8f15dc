/*
 * Turns an exception into a message of at most length characters. When the exception has a
 * message, the full exception is logged first. A null or empty message gives "", and the
 * one-argument form uses a length of 1000.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.springframework.util.StringUtils;

public class ReceiptExceptionUtil {

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptExceptionUtil.class);

    public static String formatException(Exception e, int length) {
        if (!StringUtils.isEmpty(e.getMessage())) {
            String errorMsg = String.format("银企云框架捕获到异常:%s", e.getMessage());
            logger.error(errorMsg, e);
        }
        String message = e.getMessage();
        if (!StringUtils.isEmpty(message)) {
            // With length 1000 and a 1500-character message, the first 1000 characters are
            // returned. A negative length makes substring throw.
            if (message.length() > length) {
                message = message.substring(0, length);
            }
        } else {
            message = "";
        }

        return message;

    }

    public static String formatException(Exception e) {
        return formatException(e, 1000);
    }

}
