/*
 * Holds the bank identifiers, key names, business codes and file-name separator used across this
 * integration.
 */
package kd.ebg.receipt.banks.adbc.dc.constants;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * @description 中国农业发展银行定制化接口配置常量
 */
public interface Constants {
    /**
     * 银行参数定义
     */

    String BANK_VERSION_ID = "ADBC_DC";
	String BANK_NAME = "中国农业发展银行";
    String SHORT_NAME = "ADBC";
    String BANK_VERSIOIN_NAME = "中国农业发展银行直联版";
    List<String> BANK_KEY_NAMES = Lists.newArrayList(BANK_NAME, "农发行");

    /**
     * Sent as the message code in the header and also written as the xmlns of the detail request
     * body.
     */
    String BIZ_CODE_DETAIL = "eb.qry.023.1";
    String BIZ_CODE_RECEIPT = "eb.qry.035.1";

    String FileSplit = "_";

}
