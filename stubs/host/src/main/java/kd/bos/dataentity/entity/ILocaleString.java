package kd.bos.dataentity.entity;

/**
 * Stands in for the host platform's multi-language text. The stand-in has one language, zh_CN.
 */
public interface ILocaleString {

    void setLocaleValue(String value);

    void setLocaleValue_zh_CN(String value);
}
