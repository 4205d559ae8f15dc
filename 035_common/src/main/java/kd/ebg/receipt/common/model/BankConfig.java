package kd.ebg.receipt.common.model;

/**
 * One configuration entry of a bank version, as listed in BankVersion. No caller reads its
 * members yet.
 */
public class BankConfig {
}
