/*
 * Builds the framework's service, pre-check, connection and login-access exceptions for callers to
 * throw, and turns stack traces into strings. Overloads that take a cause log the message and
 * cause at error level before building the exception. The one exception is the cause-only service
 * overload, which logs only when the cause has a non-empty message. Error codes are set through
 * setErrorCode for service exceptions and passed to the constructor for pre-check exceptions.
 */
package kd.ebg.receipt.common.exception;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class EBExceiptionUtil {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(EBExceiptionUtil.class);

    /**
     * Empty message and null cause; nothing is logged.
     */
    public static EBServiceException serviceException() {
        return new EBServiceException("", null);
    }

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    /**
     * The error code is set even when it is null or empty, unlike the overload that also takes a
     * cause.
     */
    public static EBServiceException serviceException(String message, String errorCode) {
        EBServiceException ebServiceException = new EBServiceException(message);
        ebServiceException.setErrorCode(errorCode);
        return ebServiceException;
    }

    /**
     * The cause must be non-null because its message is read. With cause message "timeout", the
     * result is the fixed prefix followed by ":timeout" and the cause is logged. With a null or
     * empty cause message, only the bare prefix is used and nothing is logged.
     */
    public static EBServiceException serviceException(Throwable t) {
        String errorMsg = "银企云框架捕获到异常";
        if (StringUtils.isNotEmpty(t.getMessage())) {
            errorMsg = String.format("银企云框架捕获到异常%s", ":" + t.getMessage());
            logger.error(errorMsg, t);
        }
        return new EBServiceException(errorMsg, t);
    }

    public static EBServiceException serviceException(String message, Throwable t) {
        logger.error(message, t);
        return new EBServiceException(message, t);
    }

    /**
     * setErrorCode is skipped for a null or empty errorCode, so the exception keeps whatever code
     * its constructor leaves.
     */
    public static EBServiceException serviceException(String message, String errorCode, Throwable t) {
        logger.error(message, t);
        EBServiceException ebServiceException = new EBServiceException(message, t);
        if (StringUtils.isNotEmpty(errorCode)) {
            ebServiceException.setErrorCode(errorCode);
        }
        return ebServiceException;
    }


    public static EBPreCheckException preCheckException() {
        return new EBPreCheckException("", "",null);
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    /**
     * Takes the error code first and the message second, the reverse of serviceException(message,
     * errorCode).
     */
    public static EBPreCheckException preCheckException(String errorCode, String message) {
        return new EBPreCheckException(errorCode, message);
    }

    public static EBPreCheckException preCheckException(Throwable t) {
        logger.error("", t);
        return new EBPreCheckException("", t);
    }

    public static EBPreCheckException preCheckException(String message, Throwable t) {
        logger.error(message, t);
        return new EBPreCheckException(message, t);
    }

    public static EBPreCheckException preCheckException(String errorCode, String message, Throwable t) {
        logger.error(message, t);
        return new EBPreCheckException(errorCode, message, t);
    }

    public static EBConnection connectionException() {
        return new EBConnection("", null);
    }

    public static EBConnection connectionException(String message) {
        return new EBConnection(message);
    }

    public static EBConnection connectionException(Throwable t) {
        logger.error("", t);
        return new EBConnection("", t);
    }

    public static EBConnection connectionException(String message, Throwable t) {
        logger.error(message, t);
        return new EBConnection(message, t);
    }


    public static EBLoginAccessException loginAccessException(String message, Throwable t) {
        logger.error(message, t);
        return new EBLoginAccessException(message, t);
    }

    /**
     * Returns one string per frame, in the same order, from each element's toString; an empty
     * array gives an empty result.
     */
    public static String[] stackTrace(StackTraceElement stackTraceElements[]) {
        int length = stackTraceElements.length;
        String[] stackTrace = new String[length];
        for (int i = 0; i < length; i++) {
            stackTrace[i] = stackTraceElements[i].toString();
        }
        return stackTrace;
    }

    /**
     * Starts with a fixed heading line, then appends every frame followed by a newline, so two
     * frames yield three lines.
     */
    public static String stackTraceString(StackTraceElement stackTraceElements[]) {
        int length = stackTraceElements.length;
        StringBuilder sb = new StringBuilder();
        sb.append("错误异常堆栈：\n");
        for (int i = 0; i < length; i++) {
            sb.append(stackTraceElements[i].toString()).append("\n");
        }
        return sb.toString();
    }
}
