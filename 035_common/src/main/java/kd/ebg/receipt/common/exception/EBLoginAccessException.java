package kd.ebg.receipt.common.exception;

/**
 * The permit to use a bank login (the cluster semaphore of its front machine) could not be taken.
 * Unchecked; built through EBExceiptionUtil.
 */
public class EBLoginAccessException extends RuntimeException {

    public EBLoginAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
