package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stands in for the host platform's designed field of an entity: key, caption, description and
 * whether it must be filled or is read-only.
 */
public abstract class Field {

    private String key;
    private LocaleString name;
    private LocaleString description;
    private boolean mustInput;
    private boolean readOnly;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The field's kind and settings, as the client gets them (its caption is the designed field's). */
    public Map<String, Object> describe() {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("field", getClass().getSimpleName());
        settings.put("description", description == null ? null : description.toString());
        settings.put("mustInput", mustInput);
        settings.put("readOnly", readOnly);
        return settings;
    }
}
