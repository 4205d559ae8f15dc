package kd.ebg.receipt.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostScreen;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import stubs.servers.FrontProxyServer;
import stubs.test.ReceiptJobEnv;

/**
 * The host around the screens' tests: tenant demo of base.sql and screens.sql, yesterday's receipts
 * of XMB_LOGIN_1 at the front-proxy replacement (XMB_LOGIN_2's folder stays empty), eight rounds of
 * the receipt job; then pages opened as the host runner opens them. Tests that change tasks make
 * their own, on days of their own.
 */
final class ScreenEnv {

    static final LocalDate YESTERDAY = LocalDate.now().minusDays(1L);

    private static boolean ready;

    private ScreenEnv() {
    }

    static synchronized void init() throws Exception {
        ReceiptJobEnv.init("screens.sql");
        if (ready) {
            return;
        }
        Path front = Files.createTempDirectory("front");
        FrontProxyServer frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        String port = String.valueOf(frontProxy.getPort());
        ReceiptJobEnv.setting("XMB_DC", "XMB_LOGIN_1", "front_proxy_port", port);
        ReceiptJobEnv.setting("XMB_DC", "XMB_LOGIN_2", "front_proxy_port", port);
        String d = YESTERDAY.format(DateTimeFormatter.BASIC_ISO_DATE);
        Files.createDirectories(front.resolve("xmb"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                front.resolve("xmb").resolve("zzzd_bill_flow_general_pdf_" + YESTERDAY + ".zip").toFile()))) {
            for (String name : new String[]{"6200000001_6200009999_" + d + "_R001_D_100.00.pdf",
                "6200000001_6200008888_" + d + "_R002_C_25.50.pdf", "6200000002_6200009999_" + d + "_R003_D_8.00.pdf"}) {
                zip.putNextEntry(new ZipEntry(d + "/" + name));
                zip.write(("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        ReceiptJobEnv.runReceiptJob("XMB_DC", 8);
        ready = true;
    }

    /** Opens a plug-in (simple name in its package under plugin) on a page. */
    static HostScreen open(Class<?> plugin, String formKey, Object... params) throws ReflectiveOperationException {
        Map<String, Object> customParams = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            customParams.put((String) params[i], params[i + 1]);
        }
        return HostScreen.open(plugin.getName(), formKey, customParams);
    }

    /** The page's messages, each "tip: ...", "error: ..." or "success: ...". */
    static List<String> messages(HostScreen screen) {
        return screen.getView().getMessages();
    }

    /** No event failed with an exception. */
    static void assertNoFailure(HostScreen screen) {
        for (String line : screen.getLog()) {
            assertTrue(!line.trim().startsWith("failed:"), String.join("\n", screen.getLog()));
        }
    }

    /** A receipt task of an account (aqap_bank_acnt id) and day, stored with the status and flags given. */
    static long task(String entity, long acntId, LocalDate day, int status, int uploadFlag, String batchNo, int... counts) {
        DynamicObject acnt = BusinessDataServiceHelper.loadSingle(acntId, "aqap_bank_acnt");
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(entity);
        task.set("bank_version", acnt.get("group"));
        task.set("bank_login", acnt.get("bank_login"));
        task.set("acc_no", acnt);
        task.set("trans_date", LocalDateUtil.localDate2Date(day));
        task.set("status", String.valueOf(status));
        task.set("upload_flag", String.valueOf(uploadFlag));
        task.set("redo", "0");
        task.set("custom_id", ReceiptJobEnv.TENANT);
        task.set("createtime", new Date());
        if ("receipt_download_task".equals(entity)) {
            task.set("batch_no", batchNo);
            String[] fields = {"receipt_num", "detail_num", "match_num", "upload_num"};
            for (int i = 0; i < fields.length; i++) {
                task.set(fields[i], i < counts.length ? counts[i] : 0);
            }
        }
        return ((DynamicObject) SaveServiceHelper.save(new DynamicObject[]{task})[0]).getLong("id");
    }

    /** A downloaded file of a task with the upload flag given. */
    static long detail(String entity, long taskId, int uploadFlag) {
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject(entity);
        detail.set("refid", String.valueOf(taskId));
        detail.set("file_name", "file_" + taskId + ".pdf");
        detail.set("upload_flag", String.valueOf(uploadFlag));
        detail.set("upload_redo", "2");
        detail.set("upload_exp_msg", "上次失败原因：refused");
        detail.set("custom_id", ReceiptJobEnv.TENANT);
        return ((DynamicObject) SaveServiceHelper.save(new DynamicObject[]{detail})[0]).getLong("id");
    }

    /** One row of an entity by id, all fields. */
    static DynamicObject load(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(entity, "", new QFilter("id", "=", id).toArray());
    }
}
