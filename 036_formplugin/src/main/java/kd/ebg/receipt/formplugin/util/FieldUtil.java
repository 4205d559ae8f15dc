/*
 * Turns setting descriptions into designed field metadata. createDynamicFieldBase picks the field
 * class by FieldType, sets the shared caption, key, description and flags, and wraps the field in
 * a FieldAp. The typed builders then cast the wrapped field back to their class to set what only
 * that class has.
 */
package kd.ebg.receipt.formplugin.util;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Builds the designed fields of the settings panels that a plug-in adds to a page at run time.
 */
public final class FieldUtil {

    private FieldUtil() {
    }

    /**
     * A field of the kind given, with caption, key, description and its must-input and read-only
     * flags.
     */
    public static FieldAp createDynamicFieldBase(String name, String key, boolean mustInput, boolean readonly,
                                                 FieldType fieldType, String desc) {
        Field field;
        // TEXT has no case of its own and lands in default. A null fieldType makes the switch
        // throw a NullPointerException.
        switch (fieldType) {
            case INTEGER:
                field = new IntegerField();
                break;
            case TEXTAREA:
                field = new TextAreaField();
                break;
            case COMBO:
                field = new ComboField();
                break;
            default:
                field = new TextField();
        }
        // The same key goes on the field and on its FieldAp below, and the caption goes on both as
        // well.
        field.setKey(key);
        field.setName(new LocaleString(name));
        field.setDescription(new LocaleString(desc));
        field.setMustInput(mustInput);
        field.setReadOnly(readonly);
        FieldAp fieldAp = new FieldAp();
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * Limits an integer field to min..max.
     */
    public static void setIntegerFieldApDataScope(FieldAp fieldAp, int min, int max) {
        ((IntegerField) fieldAp.getField()).setDataScope("[" + min + "," + max + "]");
    }

    /**
     * A text area whose max length is set after the base build; the cast holds because the
     * TEXTAREA case always makes a TextAreaField.
     */
    public static FieldAp createTextareaField(String name, String key, boolean mustInput, boolean readonly,
                                              int maxLength, String desc) {
        FieldAp fieldAp = createDynamicFieldBase(name, key, mustInput, readonly, FieldType.TEXTAREA, desc);
        ((TextAreaField) fieldAp.getField()).setMaxLength(maxLength);
        return fieldAp;
    }

    /**
     * A text field; a password field hides what is typed.
     */
    public static FieldAp createTextField(String name, String key, boolean readonly, boolean mustInput,
                                          String desc, boolean isPassword) {
        // This method takes readonly before mustInput, the reverse of createDynamicFieldBase's
        // order, and passes each to its matching parameter.
        FieldAp fieldAp = createDynamicFieldBase(name, key, mustInput, readonly, FieldType.TEXT, desc);
        ((TextField) fieldAp.getField()).setPassword(isPassword);
        return fieldAp;
    }

    /**
     * A combo field: values[i] is stored, names[i] shown.
     */
    public static FieldAp createComboField(String name, String key, boolean readonly, boolean mustInput, String desc,
                                           List<String> values, List<String> names) {
        FieldAp fieldAp = createDynamicFieldBase(name, key, mustInput, readonly, FieldType.COMBO, desc);
        ComboField comboField = (ComboField) fieldAp.getField();
        // Values null gives no items. Names shorter than values leave the rest captioned by their
        // own values: values [A, B] with names [x] give captions x and B. Names beyond the values
        // are ignored.
        for (int i = 0; values != null && i < values.size(); i++) {
            ComboItem item = new ComboItem();
            item.setValue(values.get(i));
            item.setCaption(new LocaleString(names != null && i < names.size() ? names.get(i) : values.get(i)));
            comboField.getItems().add(item);
        }
        return fieldAp;
    }
}
