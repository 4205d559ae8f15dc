package kd.bos.metadata.entity.commonfield;

import java.util.Map;

/**
 * Stands in for the host platform's designed text field: its longest length and whether it hides
 * what is typed (a password).
 */
public class TextField extends Field {

    private boolean password;
    private int maxLength;

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> settings = super.describe();
        settings.put("password", password);
        settings.put("maxLength", maxLength);
        return settings;
    }
}
