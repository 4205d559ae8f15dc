/*
 * Carries a failed connection attempt together with its message and the underlying cause.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 建立连接（SFTP、前置机等）失败
 */
public class ConnectionException extends ReceiptException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
