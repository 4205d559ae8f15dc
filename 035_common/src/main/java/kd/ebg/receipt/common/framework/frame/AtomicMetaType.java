package kd.ebg.receipt.common.framework.frame;

/**
 * Kind of an atomic business description.
 */
public enum AtomicMetaType {
    BIZ
}
