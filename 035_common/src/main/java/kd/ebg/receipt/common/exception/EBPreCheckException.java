package kd.ebg.receipt.common.exception;

/**
 * A precondition of a request is not met (unknown bank version, missing setting, ...). Unchecked;
 * built through EBExceiptionUtil.
 */
public class EBPreCheckException extends RuntimeException {

    private String errorCode;

    public EBPreCheckException(String message) {
        super(message);
    }

    public EBPreCheckException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBPreCheckException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
