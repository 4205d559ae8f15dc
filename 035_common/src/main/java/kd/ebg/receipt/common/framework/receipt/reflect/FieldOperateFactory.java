/*
 * Sets a field on an object from a string. The converter is chosen in ConvertCatalog by the
 * field's declared type, and the converted result is stored. A missing converter or an access
 * failure becomes a ConfigUnhandleException.
 */
package kd.ebg.receipt.common.framework.receipt.reflect;

import java.lang.reflect.Field;

import kd.ebg.receipt.common.framework.receipt.convert.ConvertCatalog;
import kd.ebg.receipt.common.framework.receipt.convert.IConvert;
import kd.ebg.receipt.common.framework.receipt.exception.ConfigUnhandleException;

import org.springframework.util.ReflectionUtils;

/**
 * 反射相关的赋值工具类
 */
public class FieldOperateFactory {


    /**
     * 反射相关的赋值操作
     */
    public static void setFieldValue(Field field, Object obj, String value) {
        // This is needed before set so that private or otherwise inaccessible fields can be
        // written.
        ReflectionUtils.makeAccessible(field);
        Class<?> type = field.getType();
        IConvert convert = ConvertCatalog.getConvert(type);
        if (null == convert) {
            throw new ConfigUnhandleException("没有合适的转换适配器,待转换数据类型:" + type.getName());
        }
        try {
            // If the converted value does not fit the field type, Field.set throws
            // IllegalArgumentException, which is not caught here.
            field.set(obj, convert.convert(value));
        } catch (IllegalAccessException e) {
            throw new ConfigUnhandleException(e);
        }
    }


}
