package kd.ebg.receipt.common.framework.receipt.parse.api;

import java.time.LocalDate;

/**
 * 从回单文件名解析出的回单信息
 */
public interface IFileInfo {

    /**
     * 解析器所属的银行版本号
     */
    String getBankVersion();

    /**
     * 交易日期
     */
    LocalDate getDate();

    /**
     * 账号
     */
    String getAccNo();

    /**
     * 金额；文件名中没有时为 "e"
     */
    String getAmount();

    /**
     * 借贷标识；文件名中没有时为 "e"
     */
    String getCdFlag();

    /**
     * 回单号
     */
    String getReceiptNo();

    /**
     * 对方账号；文件名中没有时为 "e"
     */
    String getOppAccNo();
}
