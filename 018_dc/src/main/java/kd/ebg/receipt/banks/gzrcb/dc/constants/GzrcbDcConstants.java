/*
 * Holds the identity strings for this bank version and the separator used in receipt file names.
 */
package kd.ebg.receipt.banks.gzrcb.dc.constants;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 广州农商银行直连版常量类
 */
public class GzrcbDcConstants {
	public final static String VERSION_ID = "GZRCB_DC";

	public final static String BANK_NAME = "广州农商银行";

	public final static String SHORT_NAME = "GZRCB";

	public final static String DESCRIPTION = "广州农商银行";

	/**
	 * The full name and the short form are both kept as key names.
	 */
	public final static List<String> BANK_NAMES = Lists.newArrayList(BANK_NAME,"广州农商");

	public final static String VERSION_NAME = "广州农商银行直连版";

	/**
	 * GzrcbFileParser splits on this separator to read names of the form
	 * accNo_date_GUIYLS_DAYIJE.pdf built by BankReceiptFetchListImpl.
	 */
	public final static String RECEIPTSEPERATOR  = "_";
}
