package kd.ebg.receipt.common.framework.receipt.exception;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.springframework.util.StringUtils;

/**
 * Unchecked, so callers need not declare it.
 */
public class ReceiptException extends RuntimeException {

    /**
     * One logger shared by all instances; the cause-only constructor writes to it.
     */
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptException.class);
    /**
     * Constructs a new receiptException with {@code null} as its detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     */
    public ReceiptException() {
        super();
    }

    /**
     * Constructs a new receiptException with the specified detail message.  The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public ReceiptException(String message) {
        super(message);
    }

    /**
     * Constructs a new receiptException with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of <tt>cause</tt>).
     * If the cause has a message, it is logged.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A <tt>null</tt> value
     *              is permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public ReceiptException(Throwable cause) {
        // Logs as soon as the exception is built, even if it is later caught and ignored. A null
        // cause, or a cause without a message, is not logged.
        super(cause);
        if (cause != null && !StringUtils.isEmpty(cause.getMessage())) {
            String errorMsg = String.format("银企云框架捕获到异常:%s", cause.getMessage());
            logger.error(errorMsg, cause);
        }
    }

    /**
     * Constructs a new receiptException with the specified detail message and
     * cause.  <p>Note that the detail message associated with
     * <code>cause</code> is <i>not</i> automatically incorporated into
     * this exception's detail message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public ReceiptException(String message, Throwable cause) {
        // Unlike the cause-only constructor, this one does not log.
        super(message, cause);
    }
}
