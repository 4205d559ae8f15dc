/*
 * Sets up what the pipeline tests share, and init runs once per JVM whichever test class calls it
 * first. Later per-test helpers bind a new tenant to the thread and save bank, login, account and
 * config rows through BusinessDataServiceHelper and SaveServiceHelper. They also save and load
 * DownloadListTask rows through DownloadTaskService and build handler requests from a task.
 * newTenant must come first in a test, because the tenant it returns is passed to the other
 * helpers.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.cluster.ClusterManager;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.curator.test.TestingServer;

/**
 * What the pipeline tests share: a file root and a ZooKeeper for the run, a fresh tenant per test
 * (bound to the thread), and base rows of the test bank (TEST_DC) saved through the host ORM
 * stand-in.
 */
final class PipelineTestEnv {

    /**
     * Stays null until the first init, and doubles as the flag that the run's properties are
     * already set.
     */
    private static TestingServer zookeeper;

    private PipelineTestEnv() {
    }

    static synchronized void init() throws Exception {
        if (zookeeper != null) {
            return;
        }
        // The property is set before any storage code can read it, with a new temp directory per
        // JVM run.
        System.setProperty(FileStorageUtil.ROOT_PROPERTY, Files.createTempDirectory("receipt-files").toString());
        // TestingServer(true) starts at once, so its connect string can be published on the next
        // line.
        zookeeper = new TestingServer(true);
        System.setProperty(ClusterManager.CONNECT_STRING_PROPERTY, zookeeper.getConnectString());
    }

    /**
     * A new tenant, bound to this thread with a numeric user id.
     */
    static String newTenant() {
        // Ten hex characters from a random UUID. Tenant "T" plus the suffix and account "A" plus
        // the suffix therefore differ between tests.
        String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        // The tenant in the context and the returned tenant are the same string, so later helper
        // calls on this thread work for it.
        RequestContext.set(new RequestContext("T" + suffix, "A" + suffix, "1"));
        return "T" + suffix;
    }

    /**
     * Finds the TEST_DC bank row and saves it only when it is missing. Every login and account
     * across tests points at the same row.
     */
    static DynamicObject bankVersion() {
        DynamicObject bank = BusinessDataServiceHelper.loadSingle("aqap_bank", "id,number",
                QFilter.of("number=?", TestBank.VERSION_ID).toArray());
        return bank != null ? bank : save("aqap_bank", "number", TestBank.VERSION_ID, "name", "测试银行", "enable", "1");
    }

    /**
     * Not deduplicated: each call saves a new login row, so each test logs in under its own
     * tenant.
     */
    static DynamicObject login(String tenant, String loginId) {
        return save("aqap_bank_login", "number", loginId, "name", loginId, "group", bankVersion(), "enable", "1", "custom_id", tenant);
    }

    static DynamicObject account(String tenant, DynamicObject login, String accNo, boolean hasReceipt) {
        // hasReceipt is stored as "1" or "0".
        return save("aqap_bank_acnt", "number", accNo, "name", "账户" + accNo, "group", bankVersion(), "bank_login", login,
                "enable", "1", "has_receipt", hasReceipt ? "1" : "0", "custom_id", tenant);
    }

    /**
     * bankLogin may be empty, as in the schedule job test's tenant-wide setting.
     */
    static void config(String tenant, String bankVersion, String bankLogin, String key, String value) {
        save("receipt_ebconfig", "custom_id", tenant, "bank_version", bankVersion, "bank_login", bankLogin,
                "config_id", key, "config_value", value);
    }

    /**
     * Saves a task with every counter and redo at 0, the upload flag at UN_UPLOAD and batch "B"
     * plus the tenant. Callers then read getId() from the returned object.
     */
    static DownloadListTask saveTask(String tenant, String loginId, String accNo, LocalDate transDate, int status) {
        DownloadListTask task = new DownloadListTask();
        task.setCustomNo(tenant);
        task.setBankVersionId(TestBank.VERSION_ID);
        task.setBankLoginId(loginId);
        task.setAccNo(accNo);
        task.setTransDate(transDate);
        task.setBatchNo("B" + tenant);
        task.setStatus(status);
        task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
        task.setRedo(0);
        task.setReceiptNum(0);
        task.setDetailNum(0);
        task.setMatchNum(0);
        task.setUploadNum(0);
        taskService().save(task);
        return task;
    }

    static DownloadListTask loadTask(Long id) {
        return taskService().findById(id);
    }

    static DownloadTaskService taskService() {
        return SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * The trans date goes in as a string formatted by LocalDateUtil, and the batch number becomes
     * batchSeqId.
     */
    static ReceiptHandlerRequest request(String type, DownloadListTask task) {
        ReceiptHandlerRequest request = new ReceiptHandlerRequest();
        request.setType(type);
        request.setTaskId(task.getId());
        request.setCustomId(task.getCustomNo());
        request.setBankVersion(task.getBankVersionId());
        request.setBankLoginId(task.getBankLoginId());
        request.setAccNo(task.getAccNo());
        request.setTransDate(LocalDateUtil.formatDate(task.getTransDate()));
        request.setBatchSeqId(task.getBatchNo());
        return request;
    }

    /**
     * A receipt file name the test bank's parser reads.
     */
    static String fileName(String accNo, LocalDate transDate, String receiptNo) {
        // Fields are joined by underscores. For example, fileName("6222501", day, "R1") gives
        // "6222501_6222999_" plus the formatted day plus "_R1_C_10.00.pdf".
        return accNo + "_6222999_" + LocalDateUtil.formatDate(transDate) + "_" + receiptNo + "_C_10.00.pdf";
    }

    static void awaitPools() throws InterruptedException {
        // awaitAllTasks returns false when the 60 seconds run out, and the assertion then fails
        // with this message.
        assertTrue(ThreadPools.awaitAllTasks(60, TimeUnit.SECONDS), "pool tasks did not finish");
    }

    /**
     * Takes alternating field names and values, so the count must be even. An odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        // Saves one row and returns the first element of the saved array.
        return ((DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{row}))[0];
    }
}
