/*
 * Version ID, display name, separator and GBK message encoding for this bank version.
 */
package kd.ebg.receipt.banks.psbc.srdc.constant;

public interface PsbcdcConstant {
  String VERSION_ID = "PSBC_SRDC";

  String VERSION_NAME = "中国邮政储蓄银行直联2.0系统";

  String SEPERATOR = "-";
  // 报文编码
  String ENCODING = "GBK";
}
