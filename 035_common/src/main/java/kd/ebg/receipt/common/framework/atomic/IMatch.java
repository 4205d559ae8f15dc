/*
 * Tests whether a message of type M matches this implementation.
 */
package kd.ebg.receipt.common.framework.atomic;

public interface IMatch<M> {

    boolean match(M message);
}
