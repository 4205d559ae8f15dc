package kd.ebg.receipt.formplugin.util;

import kd.ebg.receipt.common.framework.properties.ConfigInputType;

/**
 * Kinds of the fields FieldUtil builds; the name is the setting's input type.
 */
public enum FieldType {

    TEXT("text"),
    INTEGER(ConfigInputType.INTEGER.getInputType()),
    TEXTAREA(ConfigInputType.TEXTAREA.getInputType()),
    COMBO(ConfigInputType.SELECT.getInputType());

    private final String name;

    FieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
