package kd.ebg.receipt.common.framework.biz;

import kd.ebg.receipt.common.framework.context.EBContext;

/**
 * One business operation of the service, chosen by its bizName.
 *
 * @param <Q> request type
 * @param <R> response type
 */
public interface EBServiceMethod<Q, R> {

    R executeClientRequest(Q request, EBContext context) throws Exception;

    /**
     * The operation name the service dispatches on, e.g. "receipt".
     */
    String bizName();

    /**
     * Whether the request's account must be checked before the call.
     */
    boolean needCheckAccNo();
}
