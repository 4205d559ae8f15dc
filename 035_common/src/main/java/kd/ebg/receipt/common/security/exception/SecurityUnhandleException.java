package kd.ebg.receipt.common.security.exception;

/**
 * A security check failed (for example the customer's CA certificate is missing or expired).
 * Unchecked, so callers need not declare it.
 */
public class SecurityUnhandleException extends RuntimeException {

    public SecurityUnhandleException(String message) {
        super(message);
    }
}
