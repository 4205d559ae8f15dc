package kd.bos.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stands in for the host platform's page handling: it opens a plug-in on a page as the host would
 * (its view, model and controls from the page's layout), lets the user's input in (field values,
 * selected rows, list filters), fires the page's events, and keeps a log of what the page showed.
 * <p>
 * Page layouts are the host's form metadata: every classpath resource {@value #LAYOUT_RESOURCE}, a
 * properties file {@code <form key> = <kind>[:<entity>]; <item>; <item> ...}. The kind is
 * {@code form}, {@code bill} or {@code list} (a list of its entity, by default the form key). An item
 * is {@code <key>:<type>[:<argument>]}: {@code text}, {@code date}, {@code basedata:<entity>} (an F7
 * field), {@code combo:<value>,<value>}, {@code entry:<field>,<field>} and
 * {@code treeentry:<field>,<field>} (a grid over an entry), {@code toolbar:<item>,<item>},
 * {@code button[:<operation>]}, {@code label[:<operation>]}, {@code container}, {@code chart},
 * {@code tree:<root text>}, {@code billlist}; for lists also {@code columns:<field>,<field>} (what a
 * row shows) and {@code filters:<field>,<field>} (the filter container's common columns). A list
 * page always has the list control {@value #LIST_CONTROL}.
 */
public class HostScreen {

    public static final String LAYOUT_RESOURCE = "META-INF/host/forms.properties";
    public static final String LIST_CONTROL = "billlistap";

    private static Map<String, String> layouts;

    private final String formKey;
    private final String kind;
    private final String entity;
    private final Map<String, String[]> items = new LinkedHashMap<>();
    private final List<String> columns = new ArrayList<>();
    private final List<String> filterColumns = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final HostFormView view;
    private final AbstractFormPlugin plugin;
    private final List<String> selection = new ArrayList<>();
    private final Map<String, QFilter> filters = new LinkedHashMap<>();
    private final Map<String, List<Object>> filterDefaults = new LinkedHashMap<>();
    private DynamicObjectCollection lastPage;
    private boolean pluginProvider;
    private final Map<String, String> openedState;
    private Map<String, String> beforeEvents;

    private HostScreen(String pluginClass, String formKey, Map<String, Object> customParams) throws ReflectiveOperationException {
        this.formKey = formKey;
        String layout = layouts().get(formKey);
        String[] parts = layout == null ? new String[0] : layout.split(";");
        String[] head = parts.length == 0 ? new String[]{"form"} : parts[0].trim().split(":");
        Class<?> type = Class.forName(pluginClass);
        this.kind = parts.length == 0 && AbstractListPlugin.class.isAssignableFrom(type) ? "list" : head[0].trim();
        this.entity = head.length > 1 ? head[1].trim() : formKey;
        for (int i = 1; i < parts.length; i++) {
            String[] item = parts[i].trim().split(":", 3);
            if (item[0].isEmpty()) {
                continue;
            }
            String key = item[0].trim().toLowerCase(Locale.ROOT);
            String itemType = item.length > 1 ? item[1].trim() : "text";
            String argument = item.length > 2 ? item[2].trim() : "";
            if ("columns".equals(key)) {
                columns.addAll(splitList(itemType + (argument.isEmpty() ? "" : ":" + argument)));
            } else if ("filters".equals(key)) {
                filterColumns.addAll(splitList(itemType));
            } else {
                items.put(key, new String[]{itemType, argument});
            }
        }
        FormShowParameter parameter = "list".equals(kind) ? new ListShowParameter()
                : "bill".equals(kind) ? new BillShowParameter() : new FormShowParameter();
        parameter.setFormId(formKey);
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setBillFormId(entity);
        }
        parameter.setCustomParams(customParams);
        FormShowParameter openerParameter = new BaseShowParameter();
        openerParameter.setFormId("opener");
        HostFormView opener = new HostFormView(openerParameter, null, log);
        this.view = new HostFormView(parameter, opener, log);
        buildControls();
        this.plugin = (AbstractFormPlugin) type.getDeclaredConstructor().newInstance();
        view.addPlugin(plugin);
        Map<String, String> empty = state();
        log("opens " + formKey + " (" + kind + ") with " + type.getSimpleName()
                + (customParams.isEmpty() ? "" : ", parameters " + format(customParams)));
        run(() -> {
            plugin.registerListener(new EventObject(view));
            if (!"list".equals(kind)) {
                GetEntityTypeEventArgs entityTypeArgs = new GetEntityTypeEventArgs(view.getHostModel().getDataEntityType());
                plugin.getEntityType(entityTypeArgs);
                if (entityTypeArgs.getNewEntityType() != null) {
                    view.getHostModel().setEntityType(entityTypeArgs.getNewEntityType());
                }
                plugin.loadCustomControlMetas(new LoadCustomControlMetasArgs());
                plugin.createNewData(new BizDataEventArgs());
                plugin.afterCreateNewData(new EventObject(view.getModel()));
                plugin.beforeBindData(new EventObject(view));
            }
        });
        this.openedState = empty;
    }

    /** Opens a plug-in (class name) on a page (form key), with the custom parameters another page passes. */
    public static HostScreen open(String pluginClass, String formKey, Map<String, Object> customParams)
            throws ReflectiveOperationException {
        return new HostScreen(pluginClass, formKey, customParams);
    }

    public HostFormView getView() {
        return view;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    /** What happened so far, one line each. */
    public List<String> getLog() {
        return log;
    }

    /** The rows of the list page last read by {@link #list(int)}. */
    public DynamicObjectCollection getLastPage() {
        return lastPage;
    }

    private void log(String line) {
        log.add(line);
    }

    // ------------------------------------------------------------------ the page's layout

    private static synchronized Map<String, String> layouts() {
        if (layouts == null) {
            Map<String, String> read = new LinkedHashMap<>();
            try {
                Enumeration<URL> urls = HostScreen.class.getClassLoader().getResources(LAYOUT_RESOURCE);
                while (urls.hasMoreElements()) {
                    Properties properties = new Properties();
                    try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        properties.load(reader);
                    }
                    for (String key : properties.stringPropertyNames()) {
                        read.put(key, properties.getProperty(key));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + LAYOUT_RESOURCE, e);
            }
            layouts = read;
        }
        return layouts;
    }

    private void buildControls() {
        for (Map.Entry<String, String[]> item : items.entrySet()) {
            String key = item.getKey();
            String type = item.getValue()[0];
            String argument = item.getValue()[1];
            Control control;
            switch (type) {
                case "basedata":
                    BasedataEdit basedata = new BasedataEdit();
                    basedata.setEntityId(argument);
                    control = basedata;
                    break;
                case "combo":
                    ComboProp property = new ComboProp(key);
                    for (String value : splitList(argument)) {
                        property.getComboItems().add(new ValueMapItem(value));
                    }
                    ComboEdit combo = new ComboEdit();
                    combo.setProperty(property);
                    control = combo;
                    break;
                case "entry":
                case "treeentry":
                    control = "entry".equals(type) ? new EntryGrid() : new TreeEntryGrid();
                    view.getHostModel().declareEntry(key, splitList(argument));
                    break;
                case "toolbar":
                    control = new Toolbar();
                    break;
                case "button":
                    Button button = new Button();
                    button.setOperationKey(argument.isEmpty() ? null : argument);
                    control = button;
                    break;
                case "label":
                    Label label = new Label();
                    label.setOperationKey(argument.isEmpty() ? null : argument);
                    control = label;
                    break;
                case "container":
                    control = new Container();
                    break;
                case "chart":
                    control = new HistogramChart();
                    break;
                case "tree":
                    TreeView tree = new TreeView();
                    TreeNode root = new TreeNode("", "0", argument);
                    tree.addNode(root);
                    tree.focusNode(root);
                    control = tree;
                    break;
                case "billlist":
                    control = new BillList();
                    break;
                default:
                    control = new TextEdit();
            }
            control.setKey(key);
            view.addControl(control);
        }
        if ("list".equals(kind) && !(items.containsKey(LIST_CONTROL))) {
            BillList list = new BillList();
            list.setKey(LIST_CONTROL);
            view.addControl(list);
        }
    }

    private String[] item(String key) {
        return items.get(key.toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ the user's input

    /**
     * A field's value from text as the user picks it: {@code @<entity>:<number>} is that basedata
     * row; for an F7 field (of the layout, or a reference of the page's own table) the text is the
     * row's number; a date is {@code yyyy-MM-dd} or {@code yyyy-MM-dd HH:mm:ss}; empty or
     * {@code null} is null; else the text.
     */
    public Object value(String field, String text) {
        if (text == null || text.isEmpty() || "null".equals(text)) {
            return null;
        }
        if (text.startsWith("@") && text.indexOf(':') > 1) {
            return row(text.substring(1, text.indexOf(':')), text.substring(text.indexOf(':') + 1));
        }
        String[] item = item(field);
        if (item != null && "basedata".equals(item[0])) {
            return row(item[1], text);
        }
        if (item != null && "date".equals(item[0])) {
            return date(text);
        }
        if (item == null) {
            String reference = tableReference(field);
            if (reference != null) {
                return row(reference, text);
            }
            if (text.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                return date(text);
            }
        }
        return text;
    }

    /** The entity a field of the page's own table refers to, or null (no such table or reference). */
    private String tableReference(String field) {
        try {
            return HostDatabase.table(formKey).reference(field.toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The whole basedata row with this number (or, failing that, this id). */
    public static DynamicObject row(String entity, String number) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(entity, "", new QFilter("number", "=", number).toArray());
        if (row == null && number.matches("\\d+")) {
            row = BusinessDataServiceHelper.loadSingle(Long.valueOf(number), entity);
        }
        if (row == null) {
            throw new IllegalArgumentException("no " + entity + " row numbered " + number);
        }
        return row;
    }

    /** Parses {@code yyyy-MM-dd} or {@code yyyy-MM-dd HH:mm:ss}. */
    public static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date (yyyy-MM-dd): " + text, e);
        }
    }

    /** Sets a field as the page holds it, without telling the plug-in (row -1 is the header; a new row is added as needed). */
    public void set(String field, int row, Object value) {
        addRows(field, row);
        view.getHostModel().initValue(field, value, row);
    }

    /** Adds empty rows to the entry of a field until it has the row. */
    private void addRows(String field, int row) {
        HostDataModel model = view.getHostModel();
        String entry = model.entryOf(field);
        while (row >= 0 && entry != null && model.getEntryRowCount(entry) <= row) {
            model.createNewEntryRow(entry);
        }
    }

    /**
     * Selects rows: on a list page, by primary key ({@code #n} is row n of the page last listed); on
     * another page, rows of its first grid ({@code <entry>:n} of another grid).
     */
    public void select(String token) {
        selection.add(token);
        if (!"list".equals(kind)) {
            String entry = token.contains(":") ? token.substring(0, token.indexOf(':')) : firstGrid().getKey();
            int row = Integer.parseInt(token.substring(token.indexOf(':') + 1));
            EntryGrid grid = view.getControl(entry);
            int[] rows = Arrays.copyOf(grid.getSelectRows(), grid.getSelectRows().length + 1);
            rows[rows.length - 1] = row;
            grid.setSelectRows(rows);
            view.getHostModel().setEntryCurrentRowIndex(entry, rows[0]);
        }
    }

    /**
     * Sets a filter of the list's filter container: {@code @<entity>:<number>} filters by that row's
     * id, {@code <date>..<date>} or a date is a range of days, {@code a,b} any of the values, else
     * the value.
     */
    public void filter(String field, String text) {
        QFilter filter;
        if (text.startsWith("@") && text.indexOf(':') > 1) {
            filter = new QFilter(field, "=", ((DynamicObject) value(field, text)).getLong("id"));
        } else if (text.contains("..")) {
            filter = dateRange(field, date(text.substring(0, text.indexOf(".."))), date(text.substring(text.indexOf("..") + 2)));
        } else if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            filter = dateRange(field, date(text), date(text));
        } else if (text.contains(",")) {
            filter = new QFilter(field, "in", splitList(text));
        } else {
            filter = new QFilter(field, "=", text);
        }
        filters.put(field, filter);
    }

    /** Puts the focus of a tree on the node with this text or id. */
    public void focus(String treeKey, String node) {
        TreeView tree = view.getControl(treeKey);
        for (TreeNode candidate : tree.getNodes()) {
            if (node.equals(candidate.getText()) || node.equals(candidate.getId())) {
                tree.focusNode(candidate);
                return;
            }
        }
        throw new IllegalArgumentException("tree " + treeKey + " has no node " + node);
    }

    private static QFilter dateRange(String field, Date start, Date end) {
        Calendar next = Calendar.getInstance();
        next.setTime(dayOf(end));
        next.add(Calendar.DAY_OF_MONTH, 1);
        return new QFilter(field, ">=", dayOf(start)).and(new QFilter(field, "<", next.getTime()));
    }

    private static Date dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** The filter container's filters: those set, then the columns' defaults for the others. */
    private List<QFilter> containerFilters() {
        List<QFilter> result = new ArrayList<>(filters.values());
        for (Map.Entry<String, List<Object>> defaults : filterDefaults.entrySet()) {
            if (!filters.containsKey(defaults.getKey()) && !defaults.getValue().isEmpty()) {
                result.add(defaultFilter(defaults.getKey(), defaults.getValue()));
            }
        }
        return result;
    }

    private static QFilter defaultFilter(String field, List<Object> values) {
        List<Date> dates = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof Date) {
                dates.add((Date) value);
            } else if (value != null && value.toString().matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                dates.add(date(value.toString()));
            }
        }
        if (dates.size() == values.size()) {
            return dateRange(field, dates.get(0), dates.get(dates.size() - 1));
        }
        return values.size() == 1 ? new QFilter(field, "=", values.get(0)) : new QFilter(field, "in", values);
    }

    private ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if ("list".equals(kind)) {
            for (String token : selection) {
                rows.add(selectedRow(token));
            }
        }
        return rows;
    }

    /** A list row: a primary key, or {@code #n} for row n of the page last listed. */
    private ListSelectedRow selectedRow(String token) {
        Object id = token;
        String number = null;
        if (token.startsWith("#")) {
            DynamicObject row = pageRow(Integer.parseInt(token.substring(1)));
            id = row.get("id");
            number = row.getString("number");
        }
        if (id != null && id.toString().matches("-?\\d+")) {
            id = Long.valueOf(id.toString());
        }
        if (number == null && id instanceof Long) {
            number = numberOf((Long) id);
        }
        return new ListSelectedRow(id, number);
    }

    private DynamicObject pageRow(int row) {
        if (lastPage == null || row >= lastPage.size()) {
            throw new IllegalArgumentException("no row " + row + " in the page last listed");
        }
        return lastPage.get(row);
    }

    private String numberOf(Long id) {
        try {
            if (!HostDatabase.table(entity).hasField("number")) {
                return null;
            }
            DynamicObject row = BusinessDataServiceHelper.loadSingle(entity, "number", new QFilter("id", "=", id).toArray());
            return row == null ? null : row.getString("number");
        } catch (IllegalArgumentException e) {
            return null; // the list's entity has no table
        }
    }

    // ------------------------------------------------------------------ the events

    private void event(String description, Runnable action) {
        if (beforeEvents == null) {
            beforeEvents = state();
        }
        log("event " + description);
        run(action);
    }

    private void run(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null && cause.getCause() != cause) {
                cause = cause.getCause();
            }
            log("  failed: " + e + (cause == e ? "" : " (cause: " + cause + ")"));
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < Math.min(3, trace.length); i++) {
                log("    at " + trace[i]);
            }
        }
    }

    /** Nothing beyond opening the page. */
    public void open() {
        event("open", () -> { });
    }

    /** The user runs an operation (a toolbar or list button bound to it). */
    public void operation(String key) {
        event("operation " + key, () -> {
            BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(key), selectedRows());
            if (!args.getListSelectedData().isEmpty()) {
                log("  selected rows " + args.getListSelectedData());
            }
            for (AbstractFormPlugin each : view.getPlugins()) {
                each.beforeDoOperation(args);
            }
            log(args.isCancel() ? "  operation " + key + " cancelled"
                    : "  operation " + key + " goes on (the host's own " + key + ")");
        });
    }

    /** The user clicks a toolbar item. */
    public void itemClick(String itemKey) {
        event("item " + itemKey, () -> {
            Toolbar toolbar = null;
            for (Map.Entry<String, String[]> item : items.entrySet()) {
                if ("toolbar".equals(item.getValue()[0])
                        && (toolbar == null || splitList(item.getValue()[1]).contains(itemKey))) {
                    toolbar = view.getControl(item.getKey());
                }
            }
            if (toolbar == null) {
                throw new IllegalArgumentException(formKey + " has no toolbar");
            }
            toolbar.itemClick(itemKey);
        });
    }

    /** The user clicks a button or a label. */
    public void click(String controlKey) {
        event("click " + controlKey, () -> {
            Control control = view.getControl(controlKey);
            if (control instanceof Button) {
                ((Button) control).click();
            } else if (control instanceof Label) {
                ((Label) control).click();
            } else {
                throw new IllegalArgumentException(formKey + " has no button or label " + controlKey);
            }
        });
    }

    /** The user changes a field (row -1 for a header field); the plug-in hears of it. */
    public void change(String field, int row, Object value) {
        event("change " + field + (row < 0 ? "" : "[" + row + "]") + " = " + format(value), () -> {
            if (row < 0) {
                view.getModel().setValue(field, value);
            } else {
                addRows(field, row);
                view.getModel().setValue(field, value, row);
            }
        });
    }

    /** The user clicks a hyperlink: in a list, {@code row} is a primary key or {@code #n}; in a grid, a row number. */
    public void hyperLink(String field, String row) {
        event("hyperlink " + field + " " + row, () -> {
            if ("list".equals(kind)) {
                BillList list = view.getControl(LIST_CONTROL);
                int index = row.startsWith("#") ? Integer.parseInt(row.substring(1)) : -1;
                BillListHyperLinkClickEvent click = new BillListHyperLinkClickEvent(list, field, index, selectedRow(row));
                HyperLinkClickArgs args = new HyperLinkClickArgs(click);
                ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
                if (args.isCancel()) {
                    log("  the link's own action cancelled");
                } else {
                    for (HyperLinkClickListener listener : new ArrayList<>(list.getHyperClickListeners())) {
                        listener.hyperLinkClick(click);
                    }
                }
            } else {
                String entry = view.getHostModel().entryOf(field);
                EntryGrid grid = entry == null ? firstGrid() : view.getControl(entry);
                grid.hyperLinkClick(field, Integer.parseInt(row));
            }
        });
    }

    private EntryGrid firstGrid() {
        for (Control control : view.getControls()) {
            if (control instanceof EntryGrid) {
                return (EntryGrid) control;
            }
        }
        throw new IllegalArgumentException(formKey + " has no grid");
    }

    /** The user opens an F7 field's selection list: shows its filters and the rows it would offer. */
    public void f7(String field) {
        event("F7 " + field, () -> {
            BasedataEdit edit = basedataEdit(field);
            ListShowParameter list = new ListShowParameter();
            list.setFormId("bos_listf7");
            list.setBillFormId(edit.getEntityId());
            edit.beforeF7Select(new BeforeF7SelectEvent(edit, new FieldProp(field), list));
            List<QFilter> f7Filters = list.getListFilterParameter().getQFilters();
            log("  F7 list of " + edit.getEntityId() + (list.isShowApproved() ? "" : " (not only approved rows)")
                    + ", filters " + describe(f7Filters));
            try {
                DynamicObject[] rows = BusinessDataServiceHelper.load(edit.getEntityId(), "number,name",
                        f7Filters.toArray(new QFilter[0]), "number");
                log("  offers " + rows.length + " rows");
                for (DynamicObject row : rows) {
                    log("    " + row.getString("number") + "  " + row.getString("name"));
                }
            } catch (RuntimeException e) {
                log("  the list cannot be read: " + e.getMessage());
            }
        });
    }

    /** The user adds a new row from an F7 field. */
    public void quickAdd(String field) {
        event("quick add " + field, () -> {
            BasedataEdit edit = basedataEdit(field);
            BeforeQuickAddNewEvent event = new BeforeQuickAddNewEvent(edit);
            edit.beforeQuickAddNew(event);
            log(event.isCancel() ? "  the host's quick add cancelled" : "  the host adds a row of " + edit.getEntityId());
        });
    }

    private BasedataEdit basedataEdit(String field) {
        Control control = view.getControl(field);
        if (!(control instanceof BasedataEdit)) {
            throw new IllegalArgumentException(formKey + " has no F7 field " + field);
        }
        return (BasedataEdit) control;
    }

    /** The list's filter container opens: shows the defaults the plug-in gives its columns. */
    public void filterInit() {
        event("filter container init", () -> {
            List<FilterColumn> columnsOfContainer = new ArrayList<>();
            for (String field : filterColumns) {
                columnsOfContainer.add(new CommonFilterColumn(field));
            }
            listPlugin().filterContainerInit(new FilterContainerInitArgs(new FilterContainerInitEvent(columnsOfContainer)));
            for (FilterColumn column : columnsOfContainer) {
                List<Object> values = ((CommonFilterColumn) column).getDefaultValues();
                if (!values.isEmpty()) {
                    filterDefaults.put(column.getFieldName(), values);
                    log("  filter " + column.getFieldName() + " defaults to " + format(values));
                }
            }
        });
    }

    /** The user searches with the filters set. */
    public void search() {
        event("search", () -> {
            List<QFilter> searched = containerFilters();
            log("  filters " + describe(searched));
            listPlugin().filterContainerSearchClick(new FilterContainerSearchClickArgs(new FilterParameter(searched)));
        });
    }

    /** The list reads a page of rows: its filter, its data provider (the plug-in's, if it sets one), the rows. */
    public void list(int limit) {
        event("list", () -> {
            AbstractListPlugin listPlugin = listPlugin();
            SetFilterEvent setFilter = new SetFilterEvent(new ArrayList<>());
            listPlugin.setFilter(setFilter);
            List<QFilter> container = containerFilters();
            BillList list = view.getControl(LIST_CONTROL);
            list.setClientQueryFilterParameter(new FilterParameter(container));
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(list);
            listPlugin.beforeCreateListDataProvider(args);
            ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
            List<QFilter> all = new ArrayList<>(setFilter.getQFilters());
            all.addAll(container);
            all.addAll(((ListShowParameter) view.getFormShowParameter()).getListFilterParameter().getQFilters());
            log("  list of " + entity + ", filters " + describe(all)
                    + (args.getListDataProvider() == null ? "" : ", data from the plug-in's provider"));
            provider.setQuery(entity, storedColumns(), all);
            DynamicObjectCollection rows = provider.getData(0, limit);
            int count = provider.getRealCount();
            lastPage = rows;
            pluginProvider = args.getListDataProvider() != null;
            log("  rows " + (rows.isEmpty() ? "0" : "1-" + rows.size()) + " of " + count);
            for (int i = 0; i < rows.size(); i++) {
                log("    #" + i + "  " + describe(rows.get(i), columns));
            }
        });
    }

    /** The columns of the list that are fields of its entity's table (those the default provider reads). */
    private String storedColumns() {
        List<String> stored = new ArrayList<>();
        try {
            HostDatabase.Table table = HostDatabase.table(entity);
            for (String column : columns) {
                String root = column.contains(".") ? column.substring(0, column.indexOf('.')) : column;
                if (table.hasField(root)) {
                    stored.add(column);
                }
            }
        } catch (IllegalArgumentException e) {
            return ""; // the list's entity has no table: only a plug-in's provider can fill it
        }
        return String.join(",", stored);
    }

    private AbstractListPlugin listPlugin() {
        if (!(plugin instanceof AbstractListPlugin)) {
            throw new IllegalArgumentException(plugin.getClass().getSimpleName() + " is no list plug-in");
        }
        return (AbstractListPlugin) plugin;
    }

    /** A page this one opened closes, returning this data; its call-back (the last page opened with one) fires. */
    public void closed(Object returnData) {
        event("closed" + (returnData == null ? "" : " with " + format(returnData)), () -> {
            CloseCallBack callBack = null;
            for (FormShowParameter shown : view.getShownForms()) {
                if (shown.getCloseCallBack() != null) {
                    callBack = shown.getCloseCallBack();
                }
            }
            ClosedCallBackEvent event = new ClosedCallBackEvent(view, callBack == null ? null : callBack.getActionId(), returnData);
            if (callBack == null) {
                plugin.closedCallBack(event);
            } else {
                callBack.getPlugin().closedCallBack(event);
            }
        });
    }

    /** The user closes the page. */
    public void close() {
        event("close", () -> {
            BeforeClosedEvent event = new BeforeClosedEvent(view);
            for (AbstractFormPlugin each : view.getPlugins()) {
                each.beforeClosed(event);
            }
            log(event.isCheckDataChange() ? "  asks about unsaved changes" : "  closes without asking about unsaved changes");
        });
    }

    /** The user clicks a row of a grid. */
    public void rowClick(String entryKey, int row) {
        event("row click " + entryKey + "[" + row + "]", () -> {
            view.getHostModel().setEntryCurrentRowIndex(entryKey, row);
            EntryGrid grid = view.getControl(entryKey);
            grid.rowClick(row);
        });
    }

    // ------------------------------------------------------------------ what the page shows

    /** The log, then what the page holds: the values the opening and the events changed, and its controls. */
    public List<String> report() {
        List<String> lines = new ArrayList<>(log);
        Map<String, String> now = state();
        Map<String, String> before = beforeEvents == null ? now : beforeEvents;
        changes(lines, "values before the events (opening and input)", openedState, before);
        changes(lines, "changed by the events", before, now);
        List<String> shown = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        for (Map.Entry<String, Boolean> visible : view.getVisibility().entrySet()) {
            (Boolean.TRUE.equals(visible.getValue()) ? shown : hidden).add(visible.getKey());
        }
        if (!shown.isEmpty()) {
            lines.add("shown: " + String.join(", ", shown));
        }
        if (!hidden.isEmpty()) {
            lines.add("hidden: " + String.join(", ", hidden));
        }
        for (Control control : view.getControls()) {
            controlLines(lines, control);
        }
        if ("list".equals(kind) && !selection.isEmpty() && beforeEvents != null && !pluginProvider) {
            selectedRowsNow(lines);
        }
        return lines;
    }

    private void controlLines(List<String> lines, Control control) {
        if (control instanceof HistogramChart && ((HistogramChart) control).getRefreshCount() > 0) {
            HistogramChart chart = (HistogramChart) control;
            lines.add("chart " + chart.getKey() + (chart.getYAxes().isEmpty() ? "" : " (" + chart.getYAxes().get(0).getName() + ")")
                    + ": " + (chart.getXAxes().isEmpty() ? "" : chart.getXAxes().get(0).getCategorys()));
            for (BarSeries series : chart.getSeries()) {
                lines.add("  " + series.getName() + " " + series.getData());
            }
        } else if (control instanceof Container && !((Container) control).getAddedControls().isEmpty()) {
            for (Map<String, Object> added : ((Container) control).getAddedControls()) {
                lines.add("added to " + control.getKey() + ": " + added.get("name") + " (" + added.get("key") + ")");
                Object fields = added.get("items");
                if (fields instanceof List) {
                    for (Object field : (List<?>) fields) {
                        lines.add("  " + String.valueOf(field).replace("\n", " / "));
                    }
                }
            }
        } else if (control instanceof EntryGrid) {
            if (!((EntryGrid) control).getLockedRows().isEmpty()) {
                lines.add("grid " + control.getKey() + " rows locked: " + ((EntryGrid) control).getLockedRows());
            }
            if (control instanceof TreeEntryGrid && ((TreeEntryGrid) control).getFocusRow() >= 0) {
                lines.add("grid " + control.getKey() + " focused on row " + ((TreeEntryGrid) control).getFocusRow());
            }
        } else if (control instanceof TextEdit && !((TextEdit) control).isEnable()) {
            lines.add("field " + control.getKey() + " locked");
        } else if (control instanceof Label && ((Label) control).getText() != null) {
            lines.add("label " + control.getKey() + ": " + ((Label) control).getText());
        }
    }

    private void selectedRowsNow(List<String> lines) {
        try {
            if (storedColumns().isEmpty()) {
                return;
            }
            lines.add("selected rows now:");
            for (ListSelectedRow row : selectedRows()) {
                DynamicObject[] now = BusinessDataServiceHelper.load(entity, storedColumns(),
                        new QFilter("id", "=", row.getPrimaryKeyValue()).toArray());
                lines.add("  " + row.getPrimaryKeyValue() + "  " + (now.length == 0 ? "(gone)" : describe(now[0], columns)));
            }
        } catch (RuntimeException e) {
            lines.add("  cannot read them: " + e.getMessage());
        }
    }

    /** The page's state as text: header fields, entry rows ({@code entry[row] ...}) and page cache entries. */
    private Map<String, String> state() {
        Map<String, String> state = new LinkedHashMap<>();
        HostDataModel model = view.getHostModel();
        for (Map.Entry<String, Object> value : model.getDataEntity().getValues().entrySet()) {
            if (value.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value.getValue();
                List<String> fields = model.getEntryFields().get(value.getKey());
                for (int i = 0; i < rows.size(); i++) {
                    state.put(value.getKey() + "[" + i + "]", describe(rows.get(i), fields));
                }
            } else if (value.getValue() != null) {
                state.put(value.getKey(), format(value.getValue()));
            }
        }
        for (Map.Entry<String, String> cached : view.getPageCacheValues().entrySet()) {
            state.put("page cache " + cached.getKey(), cached.getValue());
        }
        return state;
    }

    private static void changes(List<String> lines, String title, Map<String, String> before, Map<String, String> after) {
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, String> value : after.entrySet()) {
            String old = before.get(value.getKey());
            if (!Objects.equals(old, value.getValue())) {
                changed.add("  " + value.getKey() + (old == null ? " = " : ": " + old + " -> ") + value.getValue());
            }
        }
        for (String key : before.keySet()) {
            if (!after.containsKey(key)) {
                changed.add("  " + key + " removed");
            }
        }
        if (!changed.isEmpty()) {
            lines.add(title + ":");
            lines.addAll(changed);
        }
    }

    /** Filters in one line, values as the page shows them; a joined filter follows in brackets. */
    public static String describe(List<QFilter> filters) {
        List<String> described = new ArrayList<>();
        for (QFilter filter : filters) {
            described.add(describe(filter));
        }
        return described.toString();
    }

    private static String describe(QFilter filter) {
        String text = filter.toString();
        String value = String.valueOf(filter.getValue());
        if (filter.getValue() != null && text.endsWith(value)) {
            text = text.substring(0, text.length() - value.length()) + format(filter.getValue());
        }
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            text += " [" + describe(nest.getFilter()) + "]";
        }
        return text;
    }

    /** A row in one line: the columns given (every value it holds when none). */
    public static String describe(DynamicObject row, List<String> columns) {
        StringBuilder text = new StringBuilder();
        List<String> names = columns == null || columns.isEmpty() ? new ArrayList<>(row.getValues().keySet()) : columns;
        for (String name : names) {
            text.append(text.length() == 0 ? "" : "  ").append(name).append("=").append(format(row.get(name)));
        }
        return text.toString();
    }

    /** A value as the page shows it: a basedata row by its number, a date as yyyy-MM-dd[ HH:mm:ss]. */
    public static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            Object number = row.get("number");
            return number != null ? number.toString() : String.valueOf(row.get("id"));
        }
        if (value instanceof Date) {
            Date date = (Date) value;
            return new SimpleDateFormat(dayOf(date).equals(date) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
        }
        if (value instanceof Map) {
            Map<String, String> formatted = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                formatted.put(String.valueOf(entry.getKey()), format(entry.getValue()));
            }
            return formatted.toString();
        }
        if (value instanceof List) {
            List<String> formatted = new ArrayList<>();
            for (Object each : (List<?>) value) {
                formatted.add(format(each));
            }
            return formatted.toString();
        }
        return value.toString();
    }

    private static List<String> splitList(String text) {
        List<String> values = new ArrayList<>();
        for (String value : text.split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values.isEmpty() ? Collections.emptyList() : values;
    }
}
