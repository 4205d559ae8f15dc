package kd.ebg.receipt.common.framework.receipt.mark;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;

/**
 * 自定义注解用来标记接口配置项等信息
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EBConfigMark {

    /**
     * 可选值来源类
     */
    String optionClass() default "";

    /**
     * 配置项可选值
     */
    String[] optionValues() default {""};

    /**
     * 配置数据类型
     */
    ConfigDataType dataType() default ConfigDataType.TEXT;

    /**
     * 配置项名称
     */
    String configName();

    /**
     * 配置项中文名称
     */
    String name() default "";


    /**
     * 默认值
     */
    String defaultValue() default "";

    /**
     * 如果为配置项的话,那么则为该配置项含义
     */
    String desc();

    /***
     * 配置返回值格式说明
     */
    String returnTip() default "";

    /**
     * 校验正则表达式
     */
    String checkExp() default "";

    /**
     * 展示顺序
     */
    int orderFlag() default -1;


    /**
     * 是否必须
     */
    boolean required() default false;


    /**
     * 是否只读
     */
    String readonly() default "false";


    /**
     * 默认为显示,为重要的隐藏配置提供支持
     */
    boolean show() default true;

}
