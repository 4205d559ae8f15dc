package kd.ebg.receipt.common.framework.receipt.mark;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;

/**
 * 标记一个配置类：配置类别及其所属的版本号。类中用 {@link EBConfigMark} 标记的字段由
 * EBConfigBuilder 按保存的配置值（或默认值）填充。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EBConfigMarkType {

    /**
     * 配置类别
     */
    ConfigType[] configType();

    /**
     * 配置所属的版本号（银行版本号，或 ReceiptSystem/banklogin/bankloginftp），为空时取当前上下文的银行版本
     */
    String bankVersionID() default "";
}
