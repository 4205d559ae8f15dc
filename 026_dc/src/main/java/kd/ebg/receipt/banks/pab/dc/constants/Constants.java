/*
 * Holds the bank version identifier and short name for this receipt module.
 */
package kd.ebg.receipt.banks.pab.dc.constants;

public class Constants {

    public static final String bankVersionId = "PAB_DC";
    public static final String bankShortName = "PAB";
}
