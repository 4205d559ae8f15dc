package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * Stands in for the host platform's view of an open page, in memory: its show parameter, model,
 * page cache and controls (by key, without regard to case), its plug-ins, and what it showed —
 * messages, pages opened, operations invoked, data returned to the page that opened it, controls
 * shown or hidden. Each of these is also written, as it happens, to the log the view was given.
 */
public class HostFormView implements IFormView {

    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private final HostDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<String> log;
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final Map<String, Boolean> visibility = new LinkedHashMap<>();
    private Object returnData;

    public HostFormView(FormShowParameter showParameter, IFormView parentView, List<String> log) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.log = log;
        this.model = new HostDataModel(this, showParameter.getFormId());
    }

    /** Binds a plug-in to this page. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Adds a control of the page (from its layout, or built at run time). */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(lower(control.getKey()), control);
    }

    public Collection<Control> getControls() {
        return controls.values();
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.propertyChanged(args);
        }
    }

    /** Appends a line to the page's log. */
    public void log(String line) {
        log.add(line);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    /** What the page returned to the page that opened it (null when nothing). */
    public Object getReturnData() {
        return returnData;
    }

    /** The controls shown (true) or hidden (false) by the plug-ins, by key. */
    public Map<String, Boolean> getVisibility() {
        return visibility;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(lower(key));
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(lower(key));
            for (AbstractFormPlugin plugin : plugins) {
                plugin.onGetControl(args);
            }
            control = args.getControl();
        }
        return (T) control;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    /** The model, with the host's own operations on it. */
    public HostDataModel getHostModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** The page cache's entries. */
    public Map<String, String> getPageCacheValues() {
        return pageCache.values;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    @Override
    public void invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
        log("  invokes operation " + operationKey);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        log("  opens " + describe(parameter));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log("  returns to the page that opened it: " + data);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    private void message(String kind, String message) {
        messages.add(kind + ": " + message);
        log("  " + kind + ": " + message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(lower(key), visible);
        }
    }

    @Override
    public void createControlIndex(List<Control> controls) {
        for (Control control : controls) {
            if (control.getKey() != null) {
                addControl(control);
            }
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        log("  control " + key + " shows " + metadata);
    }

    /** A page to be opened, in one line: form, list entity, how, status, parameters, call-back. */
    public static String describe(FormShowParameter parameter) {
        StringBuilder text = new StringBuilder();
        text.append(parameter.getFormId() == null ? "" : parameter.getFormId());
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null) {
            text.append(text.length() == 0 ? "" : " ").append("list of ")
                    .append(((ListShowParameter) parameter).getBillFormId());
        }
        text.append(" (").append(parameter.getClass().getSimpleName());
        if (parameter.getOpenStyle().getShowType() != null) {
            text.append(", ").append(parameter.getOpenStyle().getShowType());
        }
        if (parameter.getOpenStyle().getInlineStyleCss() != null
                && parameter.getOpenStyle().getInlineStyleCss().getWidth() != null) {
            text.append(", ").append(parameter.getOpenStyle().getInlineStyleCss());
        }
        if (parameter.getStatus() != null) {
            text.append(", ").append(parameter.getStatus());
        }
        text.append(")");
        if (!parameter.getCustomParams().isEmpty()) {
            text.append(" with ").append(HostScreen.format(parameter.getCustomParams()));
        }
        if (parameter.getCloseCallBack() != null) {
            text.append(", call-back ").append(parameter.getCloseCallBack().getActionId());
        }
        return text.toString();
    }

    private static String lower(String key) {
        return key == null ? null : key.toLowerCase(Locale.ROOT);
    }

    /** The page cache: text by key. */
    private static final class PageCache implements IPageCache {

        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }
    }
}
