/*
 * Holds the string keys and values shared by this bank's receipt code: the version ID tying
 * metadata to config, the link separator, and the print-state options.
 */
package kd.ebg.receipt.banks.cmbc.dc.constants;

public interface CmbcDcConstants {
    String VERSION_ID = "CMBC_DC";

    /**
     * 文件列表节点
     */
    String DOWNLOAD_LIST="downloadList";
    /**
     * 文件下载状态
     */
    String STATUS="status";
    String STATUS_SUCCESS="success";
    String STATUS_FAIL="fail";
    /**
     * 文件链接用加号隔开
     */
    String SEPERATOR="+";
    String RECEIPTSEPERATOR="-";


    //查询回单信息配置相关信息
    String PRINT_STATE_ALL = "全部";
    String PRINT_STATE_PRINTED = "已打印";
    String PRINT_STATE_NOT_PRINTED = "未打印";

}
