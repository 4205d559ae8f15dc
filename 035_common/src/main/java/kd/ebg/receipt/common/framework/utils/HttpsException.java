package kd.ebg.receipt.common.framework.utils;

/**
 * Checked failure of HttpsClientUtil: key or trust store not loaded, channel not created, request
 * failed.
 */
public class HttpsException extends Exception {

    public HttpsException(String message) {
        super(message);
    }

    public HttpsException(String message, Throwable cause) {
        super(message, cause);
    }
}
