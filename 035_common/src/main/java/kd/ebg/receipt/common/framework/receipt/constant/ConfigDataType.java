package kd.ebg.receipt.common.framework.receipt.constant;

/**
 * 配置项的数据类型（决定配置界面上的录入方式）
 */
public enum ConfigDataType {
    /**
     * 文本
     */
    TEXT,
    /**
     * 下拉选项，可选值见 EBConfigMark.optionValues
     */
    OPTON,
    /**
     * 密码
     */
    PASSWORD,
    /**
     * 多行文本
     */
    TEXTAREA
}
