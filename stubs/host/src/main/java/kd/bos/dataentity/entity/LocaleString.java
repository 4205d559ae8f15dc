package kd.bos.dataentity.entity;

/**
 * Stands in for the host platform's multi-language text. The stand-in has one language, zh_CN, so
 * the text is one value, which toString gives.
 */
public class LocaleString implements ILocaleString {

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
