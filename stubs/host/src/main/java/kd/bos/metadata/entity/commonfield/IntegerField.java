package kd.bos.metadata.entity.commonfield;

import java.util.Map;

/**
 * Stands in for the host platform's designed integer field: its allowed range, e.g. {@code [1,90]}.
 */
public class IntegerField extends Field {

    private String dataScope;

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> settings = super.describe();
        settings.put("dataScope", dataScope);
        return settings;
    }
}
