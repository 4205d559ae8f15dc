/*
 * Holds the GHB_DC version ID and name, and the two separators that the list, download and
 * file-name steps share.
 */
package kd.ebg.receipt.banks.ghb.dc.constants;

/**
 * 华兴银行直联版
 */
public interface GhbDcConstants {

    String VERSION_ID = "GHB_DC";

    String VERSION_NAME = "华兴银行直联版";

    /**
     * 文件链接中 交易日期、主机流水号、对方账号 的分隔符
     */
    String LINK_SEPARATOR = "|";

    /**
     * 回单文件名分隔符：账号_交易日期_主机流水号_借贷标志_金额.pdf
     */
    String RECEIPT_SEPARATOR = "_";
}
