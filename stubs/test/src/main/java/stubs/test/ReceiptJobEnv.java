package stubs.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.host.HostDatabase;
import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.ReceiptScheduleJob;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.core.cluster.ClusterManager;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.curator.test.TestingServer;

import stubs.servers.OpenApiServer;

/**
 * Stands in for the host platform in the banks' tests, as stubs/runner does for a user: a file
 * root, an in-process ZooKeeper, the open-API replacement, tenant "demo" of
 * stubs/runner/example/base.sql bound to the thread, and rounds of the receipt job.
 */
public final class ReceiptJobEnv {

    public static final String TENANT = "demo";

    private static TestingServer zookeeper;

    private static OpenApiServer openApi;

    private static Path attachments;

    private ReceiptJobEnv() {
    }

    /**
     * Loads base.sql and then the bank's own example file (a name under stubs/runner/example).
     */
    public static synchronized void init(String bankExample) throws Exception {
        RequestContext.set(new RequestContext(TENANT, "demo_account", "10001"));
        if (zookeeper != null) {
            return;
        }
        System.setProperty(FileStorageUtil.ROOT_PROPERTY, Files.createTempDirectory("receipt-files").toString());
        zookeeper = new TestingServer(true);
        System.setProperty(ClusterManager.CONNECT_STRING_PROPERTY, zookeeper.getConnectString());
        System.setProperty(OpenApiServer.APP_ID_PROPERTY, "demo_app");
        System.setProperty(OpenApiServer.APP_SECRET_PROPERTY, "demo_secret");
        System.setProperty(OpenApiServer.USER_PROPERTY, "demo_user");
        attachments = Files.createTempDirectory("attachments");
        openApi = new OpenApiServer(0, attachments);
        openApi.start();
        HostDatabase.runScript(example("base.sql"));
        HostDatabase.runScript(example(bankExample));
        setting("ReceiptSystem", "", "cosmic_api_url", "http://127.0.0.1:" + openApi.getPort());
    }

    /**
     * Sets one stored setting of the tenant (bank login settings: bankVersion as base.sql stores
     * them; system settings: "ReceiptSystem" and login "", stored as the business-settings screen
     * stores them).
     */
    public static void setting(String bankVersion, String bankLogin, String key, String value) {
        if ("ReceiptSystem".equals(bankVersion)) {
            List<Object> row = Arrays.asList(TENANT, "common_business", "receipt", key);
            HostDatabase.execute("DELETE FROM t_aqap_object_properties WHERE fcustom_id = ? AND fobject_id = ? AND fobject_name = ? AND fattr_key = ?", row);
            HostDatabase.execute("INSERT INTO t_aqap_object_properties (fid, fcustom_id, fobject_id, fobject_name, fattr_key, fattr_value)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", Arrays.asList(HostDatabase.newId(), TENANT, "common_business", "receipt", key, value));
            return;
        }
        List<Object> where = Arrays.asList(TENANT, bankLogin, key);
        HostDatabase.execute("DELETE FROM t_receipt_ebconfig WHERE fcustom_id = ? AND fbank_login = ? AND fconfig_id = ?", where);
        HostDatabase.execute("INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)"
                + " VALUES (?, ?, ?, ?, ?, ?)", Arrays.asList(HostDatabase.newId(), TENANT, bankVersion, bankLogin, key, value));
    }

    /**
     * Runs the receipt job the given number of rounds, each waiting for its tasks, and returns the
     * bank version's tasks of the tenant.
     */
    public static List<DownloadListTask> runReceiptJob(String bankVersion, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            new ReceiptScheduleJob().execute(ReceiptScheduleJob.RECEIPT_JOB);
            ThreadPools.awaitAllTasks(2, TimeUnit.MINUTES);
        }
        return SpringContextUtil.getBean(DownloadTaskService.class)
                .findByCoustomIdAndStatusListAndBankVersion(TENANT, TaskStatusEnum.getIDList(), bankVersion);
    }

    /**
     * Writes one receipt file of the replacements' layout, folder/accNo/yyyyMMdd/fileName, and
     * returns its name.
     */
    public static String receipt(Path folder, String accNo, LocalDate day, String fileName) throws IOException {
        Path dir = Files.createDirectories(folder.resolve(accNo).resolve(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
        Files.write(dir.resolve(fileName), ("%PDF-1.4 " + fileName).getBytes(StandardCharsets.UTF_8));
        return fileName;
    }

    /**
     * The key of an account's day in {@link #assertOutcome}.
     */
    public static String key(String accNo, LocalDate day) {
        return accNo + "/" + day;
    }

    /**
     * Checks a run of the receipt job: each task whose account and day (see {@link #key}) has
     * expected files ended FINISH and uploaded, with exactly those files stored and uploaded; every
     * other task FAILED.
     */
    public static void assertOutcome(List<DownloadListTask> tasks, Map<String, List<String>> expected) {
        assertEquals(expected.size(), tasks.stream().filter(t -> expected.containsKey(key(t.getAccNo(), t.getTransDate()))).count());
        for (DownloadListTask task : tasks) {
            List<String> files = expected.get(key(task.getAccNo(), task.getTransDate()));
            if (files == null) {
                assertEquals(TaskStatus.FAILED.getId(), task.getStatus().intValue(), task.getAccNo() + " " + task.getTransDate());
                continue;
            }
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue(), task.getAccNo() + " " + task.getTransDate());
            assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), task.getUploadFlag().intValue());
            List<String> stored = new ArrayList<>();
            for (DownloadListDetail detail : details(task)) {
                stored.add(detail.getFileName());
            }
            assertEquals(sorted(files), sorted(stored));
            assertEquals(sorted(files), sorted(uploaded(task.getAccNo(), task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE))));
        }
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    public static List<DownloadListDetail> details(DownloadListTask task) {
        return SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId());
    }

    /**
     * The files the open-API replacement stored for an account and day (yyyyMMdd).
     */
    public static List<String> uploaded(String accNo, String day) {
        String[] names = attachments.resolve(accNo).resolve(day).toFile().list();
        return names == null ? Arrays.<String>asList() : Arrays.asList(names);
    }

    private static String example(String name) {
        File dir = new File("").getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/runner/example").isDirectory()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IllegalStateException("no stubs/runner/example above " + new File("").getAbsolutePath());
        }
        return new File(dir, "stubs/runner/example/" + name).getPath();
    }
}
