package kd.ebg.receipt.common.framework.properties;

/**
 * One bank interface function of a bank version (BankVersion.bankPropertyFunItems). No plug-in
 * declares any yet.
 */
public class BankPropertyFunItem {
}
