package kd.ebg.receipt.common.framework.frame;

/**
 * Call-rate limit of a bank interface.
 */
public interface IBankInterfaceLimit {

    /**
     * Minimum time between two calls, in milliseconds.
     */
    long getInterval();

    /**
     * Whether a call may be made now.
     */
    boolean canDoIt();
}
