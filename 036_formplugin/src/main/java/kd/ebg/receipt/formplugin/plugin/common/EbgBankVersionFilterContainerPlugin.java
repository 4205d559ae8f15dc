package kd.ebg.receipt.formplugin.plugin.common;

/**
 * Base of the lists filtered by bank version and transaction date only. Their filter container
 * has just those columns, so the common base keeps their filter as it does the others'.
 */
public class EbgBankVersionFilterContainerPlugin extends EbgCommonFilterContainerPlugin {
}
