package kd.ebg.receipt.formplugin.pojo.bizinfo;

import java.util.List;

/**
 * A group of settings as the screens show it: its id (the object id its values are stored under),
 * its name and its items.
 */
public class PropertyConfigInfo {
    private String propertyConfigID;
    private String configName;
    private List<PropertyConfigItemInfo> configItems;

    public String getPropertyConfigID() {
        return propertyConfigID;
    }

    public void setPropertyConfigID(String propertyConfigID) {
        this.propertyConfigID = propertyConfigID;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public List<PropertyConfigItemInfo> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<PropertyConfigItemInfo> configItems) {
        this.configItems = configItems;
    }
}
