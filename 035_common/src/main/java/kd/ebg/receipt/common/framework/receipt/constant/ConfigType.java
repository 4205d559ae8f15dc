package kd.ebg.receipt.common.framework.receipt.constant;

/**
 * 配置类的存储类别
 */
public enum ConfigType {
    /**
     * 银行业务配置，按银行版本（及前置机）保存
     */
    BANKBUSINESS,
    /**
     * 前置机配置，按前置机保存
     */
    BANKLOGIN,
    /**
     * 前置机的回单获取方式（前置机代理/SFTP）配置，按前置机保存
     */
    BANKFTP,
    /**
     * 系统配置，按租户保存
     */
    SYSTEM
}
