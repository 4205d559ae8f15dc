package kd.ebg.receipt.common.exception;

/**
 * Failure of a bank or framework service call. Unchecked; built through EBExceiptionUtil. It may
 * carry the bank's or framework's error code, which is kept when the exception is wrapped again.
 */
public class EBServiceException extends RuntimeException {

    private String errorCode;

    public EBServiceException(String message) {
        super(message);
    }

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
