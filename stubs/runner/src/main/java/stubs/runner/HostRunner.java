package stubs.runner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.host.HostDatabase;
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

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: HostRunner load <file.sql> | schedule <receipt|reconciliation|connect_monitor> [rounds]"
                    + " | service <name> '<json>'");
            System.exit(2);
        }
        // Before the first logger: the in-process ZooKeeper and its clients log at warn.
        for (String noisy : new String[]{"org.apache.zookeeper", "org.apache.curator"}) {
            if (System.getProperty("org.slf4j.simpleLogger.log." + noisy) == null) {
                System.setProperty("org.slf4j.simpleLogger.log." + noisy, "warn");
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
}
