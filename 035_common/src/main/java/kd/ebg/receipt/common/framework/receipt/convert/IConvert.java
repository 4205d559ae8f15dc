package kd.ebg.receipt.common.framework.receipt.convert;

/**
 * 把配置的文本值转换为配置字段的类型
 */
public interface IConvert {

    /**
     * @param value 配置的文本值，可能为null或空
     * @return 转换后的值，类型与配置字段一致
     */
    Object convert(String value);
}
