package kd.ebg.receipt.common.exception;

/**
 * A connection the framework depends on is missing or lost, e.g. the one to ZooKeeper. Unchecked;
 * built through EBExceiptionUtil.
 */
public class EBConnection extends RuntimeException {

    public EBConnection(String message) {
        super(message);
    }

    public EBConnection(String message, Throwable cause) {
        super(message, cause);
    }
}
