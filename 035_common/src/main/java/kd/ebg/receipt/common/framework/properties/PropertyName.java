package kd.ebg.receipt.common.framework.properties;

/**
 * The kind of owner of a property config.
 */
public enum PropertyName {
    BANK_BUSINESS,
    COMMON_BUSINESS
}
