package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/**
 * Stands in for the host platform's call-back of an opened page: when that page closes, the
 * plug-in gets {@code closedCallBack} with this action id and the page's return data.
 */
public class CloseCallBack {

    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
