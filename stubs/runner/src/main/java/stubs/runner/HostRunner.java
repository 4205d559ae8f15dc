package stubs.runner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.host.HostDatabase;
import kd.bos.host.HostScreen;
import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.business.receipt.framework.ReceiptScheduleJob;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.servicehelper.ServiceFactory;

import org.apache.curator.test.TestingServer;

/**
 * Stands in for the host platform's part: what the host does around the plug-ins. It opens the
 * host stand-in's database, binds the RequestContext of one tenant and does one thing a run:
 * <pre>
 *   load &lt;file.sql&gt;                                        runs an SQL file (base data)
 *   schedule &lt;receipt|reconciliation|connect_monitor&gt; [rounds] runs the scheduler job, waits for its tasks,
 *                                                        prints the tenant's tasks
 *   service &lt;name&gt; '&lt;json&gt;'                              calls a service method by name, prints the reply
 *   screen &lt;plug-in&gt; &lt;form key&gt; [input ...] &lt;event&gt; [...]  opens a plug-in on a page, fires its events,
 *                                                        prints what the page showed (see {@link #screen})
 * </pre>
 * Settings (system properties): {@code host.db.url} (default a file database under
 * {@code ./target/host}), {@code ebg.receipt.file.root} (default {@code ./target/host/receipt_file}),
 * {@code host.tenant}, {@code host.account}, {@code host.user},
 * {@code host.await.minutes} (wait for a round's tasks, default 10), {@code receipt.zookeeper.connect}
 * (when unset, an in-process ZooKeeper is started for the run).
 */
public final class HostRunner {

    static final String DEFAULT_DB_URL = "jdbc:h2:./target/host/host;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE";
    static final String DEFAULT_FILE_ROOT = "./target/host/receipt_file";
    private static final String ZOOKEEPER_PROPERTY = "receipt.zookeeper.connect";
    /** Where a plug-in named without its package is looked for. */
    private static final String[] PLUGIN_PACKAGES = {"kd.ebg.receipt.formplugin.plugin.task",
        "kd.ebg.receipt.formplugin.plugin.reconciliation", "kd.ebg.receipt.formplugin.plugin.statistics",
        "kd.ebg.receipt.formplugin.plugin.paramsconfig", "kd.ebg.receipt.formplugin.plugin.match",
        "kd.ebg.receipt.formplugin.plugin.index", "kd.ebg.receipt.formplugin.plugin.common"};

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: HostRunner load <file.sql> | schedule <receipt|reconciliation|connect_monitor> [rounds]"
                    + " | service <name> '<json>' | screen <plug-in> <form key> [input ...] <event> [...]");
            System.exit(2);
        }
        // Before the first logger: the in-process ZooKeeper and its clients log errors only (their
        // client warns when the runner stops the in-process server at the end).
        for (String noisy : new String[]{"org.apache.zookeeper", "org.apache.curator"}) {
            if (System.getProperty("org.slf4j.simpleLogger.log." + noisy) == null) {
                System.setProperty("org.slf4j.simpleLogger.log." + noisy, "error");
            }
        }
        if (System.getProperty(HostDatabase.URL_PROPERTY) == null) {
            System.setProperty(HostDatabase.URL_PROPERTY, DEFAULT_DB_URL);
        }
        if (System.getProperty(FileStorageUtil.ROOT_PROPERTY) == null) {
            System.setProperty(FileStorageUtil.ROOT_PROPERTY, DEFAULT_FILE_ROOT);
        }
        RequestContext.set(new RequestContext(System.getProperty("host.tenant", "demo"),
                System.getProperty("host.account", "demo_account"), System.getProperty("host.user", "10001")));
        TestingServer zooKeeper = null;
        int exitCode = 0;
        try {
            if ("load".equals(args[0])) {
                HostDatabase.runScript(args[1]);
                System.out.println("loaded " + args[1]);
            } else {
                zooKeeper = startZooKeeperIfUnset();
                if ("schedule".equals(args[0])) {
                    schedule(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1);
                } else if ("service".equals(args[0]) && args.length > 2) {
                    service(args[1], args[2]);
                } else if ("screen".equals(args[0]) && args.length > 2) {
                    screen(Arrays.asList(args).subList(1, args.length));
                } else {
                    System.err.println("unknown command: " + String.join(" ", args));
                    exitCode = 2;
                }
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            System.err.println("failed: " + cause);
            cause.printStackTrace();
            exitCode = 1;
        } finally {
            if (zooKeeper != null) {
                zooKeeper.close();
            }
        }
        // Pool threads, ZooKeeper clients and the Spring context stay alive otherwise.
        System.exit(exitCode);
    }

    private static TestingServer startZooKeeperIfUnset() throws Exception {
        String connect = System.getProperty(ZOOKEEPER_PROPERTY);
        if (connect != null && !connect.trim().isEmpty()) {
            return null;
        }
        TestingServer server = new TestingServer(true);
        System.setProperty(ZOOKEEPER_PROPERTY, server.getConnectString());
        System.out.println("in-process ZooKeeper at " + server.getConnectString());
        return server;
    }

    private static void schedule(String job, int rounds) throws InterruptedException {
        long minutes = Long.getLong("host.await.minutes", 10L);
        for (int round = 1; round <= rounds; round++) {
            new ReceiptScheduleJob().execute(job);
            boolean done = ThreadPools.awaitAllTasks(minutes, TimeUnit.MINUTES);
            System.out.println("round " + round + " of " + job + (done ? " done" : " still running after " + minutes + " min"));
        }
        String tenant = RequestContext.get().getTenantId();
        printTasks("receipt_download_task", tenant);
        printTasks("reconcilia_download_task", tenant);
    }

    private static void printTasks(String entity, String tenant) {
        List<Map<String, Object>> rows = HostDatabase.select("SELECT a.fnumber AS acc_no, t.ftrans_date AS trans_date,"
                + " t.fstatus AS status, t.fupload_flag AS upload_flag, t.fexp_msg AS exp_msg FROM t_" + entity + " t"
                + " LEFT JOIN t_aqap_bank_acnt a ON a.fid = t.facc_no WHERE t.fcustom_id = ?"
                + " ORDER BY t.ftrans_date, a.fnumber", Collections.singletonList(tenant));
        System.out.println(entity + " of " + tenant + ": " + rows.size());
        for (Map<String, Object> row : rows) {
            Object date = row.get("trans_date");
            Object message = row.get("exp_msg");
            System.out.println("  " + row.get("acc_no")
                    + "  " + (date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format((Date) date))
                    + "  " + statusName(row.get("status"))
                    + "  upload " + uploadName(row.get("upload_flag"))
                    + (message == null || message.toString().isEmpty() ? "" : "  " + message));
        }
    }

    private static String statusName(Object id) {
        for (TaskStatusEnum status : TaskStatusEnum.values()) {
            if (String.valueOf(status.getId()).equals(String.valueOf(id))) {
                return status.getEnName();
            }
        }
        return String.valueOf(id);
    }

    private static String uploadName(Object id) {
        for (UploadTaskStatusEnum flag : UploadTaskStatusEnum.values()) {
            if (String.valueOf(flag.getId()).equals(String.valueOf(id))) {
                return flag.getEnName();
            }
        }
        return String.valueOf(id);
    }

    private static void service(String name, String json) throws Exception {
        Object service = ServiceFactory.getService(name);
        Method method = null;
        for (Method candidate : service.getClass().getMethods()) {
            if (candidate.getName().equals(name) && candidate.getParameterCount() == 1) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(service.getClass().getName() + " has no public method " + name
                    + " with one parameter; its methods: " + Arrays.toString(service.getClass().getMethods()));
        }
        Type type = method.getGenericParameterTypes()[0];
        Object request = type == String.class ? json : JSON.parseObject(json, type);
        Object reply = method.invoke(service, request);
        System.out.println(reply instanceof String ? reply
                : JSON.toJSONString(reply, SerializerFeature.PrettyFormat));
    }

    /**
     * {@code screen <plug-in> <form key> [input ...] <event> [args] [<event> [args] ...]}: opens the
     * plug-in (a class name, or its simple name in the screens' packages) on the page (its layout
     * from the classpath's META-INF/host/forms.properties), then takes the rest in order:
     * <pre>
     *   input:  param k=v [k:long=v] [k:date=yyyy-MM-dd]   custom parameters, as another page passes them
     *           set field=value [field[row]=value]         the user's input, no change event
     *                                                      (@entity:number picks a basedata row)
     *           select id,id | #n | row,row | entry:row    selected list rows (#n: row n listed) or grid rows
     *           filter field=value                         list filter: @entity:number, d1..d2, a,b or a value
     *           focus tree=node                            the focused tree node (text or id)
     *   events: open | op &lt;key&gt; | item &lt;key&gt; | click &lt;control&gt; | change field=value | hyperlink &lt;field&gt; &lt;row&gt;
     *           f7 &lt;field&gt; | quickadd &lt;field&gt; | filter-init | search | list [rows] | closed [data] | close
     *           rowclick &lt;entry&gt; &lt;row&gt;
     * </pre>
     * Prints each event with the messages, pages opened, operations invoked and data returned, then
     * the values the opening and the events changed and the controls changed.
     */
    private static void screen(List<String> args) throws ReflectiveOperationException {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 2; i < args.size(); i++) {
            if ("param".equals(args.get(i))) {
                while (i + 1 < args.size() && args.get(i + 1).contains("=")) {
                    String[] param = args.get(++i).split("=", 2);
                    params.put(param[0].replaceAll(":.*", ""), paramValue(param[0], param[1]));
                }
            }
        }
        HostScreen screen = HostScreen.open(pluginClass(args.get(0)), args.get(1), params);
        boolean event = false;
        for (int i = 2; i < args.size(); i++) {
            String word = args.get(i);
            String next = i + 1 < args.size() ? args.get(i + 1) : null;
            switch (word) {
                case "param":
                    while (i + 1 < args.size() && args.get(i + 1).contains("=")) {
                        i++;
                    }
                    break;
                case "set":
                    while (i + 1 < args.size() && args.get(i + 1).contains("=")) {
                        String[] set = args.get(++i).split("=", 2);
                        screen.set(field(set[0]), row(set[0]), screen.value(field(set[0]), set[1]));
                    }
                    break;
                case "select":
                    for (String token : required(word, next).split(",")) {
                        screen.select(token.trim());
                    }
                    i++;
                    break;
                case "filter":
                    while (i + 1 < args.size() && args.get(i + 1).contains("=")) {
                        String[] filter = args.get(++i).split("=", 2);
                        screen.filter(filter[0], filter[1]);
                    }
                    break;
                case "focus":
                    String[] focus = required(word, next).split("=", 2);
                    screen.focus(focus[0], focus[1]);
                    i++;
                    break;
                case "open":
                    screen.open();
                    event = true;
                    break;
                case "op":
                    screen.operation(required(word, next));
                    i++;
                    event = true;
                    break;
                case "item":
                    screen.itemClick(required(word, next));
                    i++;
                    event = true;
                    break;
                case "click":
                    screen.click(required(word, next));
                    i++;
                    event = true;
                    break;
                case "change":
                    String[] change = required(word, next).split("=", 2);
                    screen.change(field(change[0]), row(change[0]), screen.value(field(change[0]), change.length > 1 ? change[1] : ""));
                    i++;
                    event = true;
                    break;
                case "hyperlink":
                    if (i + 2 >= args.size()) {
                        throw new IllegalArgumentException("hyperlink needs a field and a row");
                    }
                    screen.hyperLink(args.get(i + 1), args.get(i + 2));
                    i += 2;
                    event = true;
                    break;
                case "f7":
                    screen.f7(required(word, next));
                    i++;
                    event = true;
                    break;
                case "quickadd":
                    screen.quickAdd(required(word, next));
                    i++;
                    event = true;
                    break;
                case "filter-init":
                    screen.filterInit();
                    event = true;
                    break;
                case "search":
                    screen.search();
                    event = true;
                    break;
                case "list":
                    boolean rows = next != null && next.matches("\\d+");
                    screen.list(rows ? Integer.parseInt(next) : 20);
                    i += rows ? 1 : 0;
                    event = true;
                    break;
                case "closed":
                    boolean data = next != null && !isScreenWord(next);
                    screen.closed(data ? next : null);
                    i += data ? 1 : 0;
                    event = true;
                    break;
                case "close":
                    screen.close();
                    event = true;
                    break;
                case "rowclick":
                    if (i + 2 >= args.size()) {
                        throw new IllegalArgumentException("rowclick needs an entry and a row");
                    }
                    screen.rowClick(args.get(i + 1), Integer.parseInt(args.get(i + 2)));
                    i += 2;
                    event = true;
                    break;
                default:
                    throw new IllegalArgumentException("screen: unknown word " + word);
            }
        }
        if (!event) {
            screen.open();
        }
        for (String line : screen.report()) {
            System.out.println(line);
        }
    }

    private static boolean isScreenWord(String word) {
        return Arrays.asList("param", "set", "select", "filter", "focus", "open", "op", "item", "click", "change",
                "hyperlink", "f7", "quickadd", "filter-init", "search", "list", "closed", "close", "rowclick").contains(word);
    }

    private static String required(String word, String next) {
        if (next == null) {
            throw new IllegalArgumentException(word + " needs an argument");
        }
        return next;
    }

    /** {@code field} of {@code field} or {@code field[row]}. */
    private static String field(String name) {
        return name.contains("[") ? name.substring(0, name.indexOf('[')) : name;
    }

    /** The row of {@code field[row]}, -1 for a header field. */
    private static int row(String name) {
        return name.contains("[") ? Integer.parseInt(name.substring(name.indexOf('[') + 1, name.indexOf(']'))) : -1;
    }

    /** A custom parameter's value: text, or {@code key:long}, {@code key:int}, {@code key:date} typed. */
    private static Object paramValue(String key, String text) {
        String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
        switch (type) {
            case "long":
                return Long.valueOf(text);
            case "int":
                return Integer.valueOf(text);
            case "date":
                return HostScreen.date(text);
            default:
                return text;
        }
    }

    private static String pluginClass(String name) {
        if (name.contains(".")) {
            return name;
        }
        for (String pkg : PLUGIN_PACKAGES) {
            try {
                Class.forName(pkg + "." + name, false, HostRunner.class.getClassLoader());
                return pkg + "." + name;
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        throw new IllegalArgumentException("no plug-in " + name + " in " + Arrays.toString(PLUGIN_PACKAGES));
    }
}
