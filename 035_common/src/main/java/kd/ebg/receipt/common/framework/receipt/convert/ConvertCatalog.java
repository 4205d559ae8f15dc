/*
 * Maps a config field's Java type to the converter that turns its stored text into that type.
 * Lookups use the exact Class, so boxed and primitive types need separate entries. Blank text
 * becomes null for boxed types and zero or false for primitives, while unparsable numbers raise
 * ConfigUnhandleException.
 */
package kd.ebg.receipt.common.framework.receipt.convert;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.receipt.common.framework.receipt.exception.ConfigUnhandleException;

/**
 * 配置字段类型与转换器的对照表。
 * 包装类型的空值转换为null，基本类型的空值转换为该类型的零值（基本类型字段不能赋null）。
 */
public class ConvertCatalog {

    /**
     * Filled once in the static block and only read afterwards; a type with no entry here, such as
     * double, makes getConvert return null.
     */
    private static final Map<Class<?>, IConvert> CONVERTS = new HashMap<>(16);

    static {
        CONVERTS.put(String.class, value -> value);
        CONVERTS.put(Integer.class, value -> isBlank(value) ? null : parseInt(value));
        CONVERTS.put(int.class, value -> isBlank(value) ? 0 : parseInt(value));
        CONVERTS.put(Long.class, value -> isBlank(value) ? null : parseLong(value));
        CONVERTS.put(long.class, value -> isBlank(value) ? 0L : parseLong(value));
        CONVERTS.put(Boolean.class, value -> isBlank(value) ? null : parseBoolean(value));
        // Blank is false; otherwise only the three words accepted by parseBoolean count as true,
        // so "yes" or "1" give false.
        CONVERTS.put(boolean.class, value -> !isBlank(value) && parseBoolean(value));
    }

    /**
     * @param type 配置字段的类型
     * @return 转换器；不支持的类型返回null
     */
    public static IConvert getConvert(Class<?> type) {
        return CONVERTS.get(type);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Integer parseInt(String value) {
        try {
            // Trims before parsing, and out-of-range text such as 3000000000 fails just like
            // non-numeric text.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ConfigUnhandleException("配置值[" + value + "]不是整数", e);
        }
    }

    private static Long parseLong(String value) {
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ConfigUnhandleException("配置值[" + value + "]不是整数", e);
        }
    }

    /**
     * 是否类的配置保存为文本，"true"、"是"、"开启"都视为真
     */
    private static Boolean parseBoolean(String value) {
        String text = value.trim();
        return "true".equalsIgnoreCase(text) || "是".equals(text) || "开启".equals(text);
    }
}
