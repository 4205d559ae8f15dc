/*
 * Calls the synchronous receipt service through the instance ServiceFactory finds by key, over
 * tasks and files stored directly through the repositories. Before each test, seed binds a fresh
 * tenant to the RequestContext and gives it an account under a shared test bank, and unbind clears
 * that context afterwards. The helpers build requests with yyyyMMdd dates and store logins,
 * accounts, tasks and files for a given tenant. Every test reads back the response body or
 * exception to check completeness, file order, paging, tenant scoping, reconciliation statements,
 * the JSON envelope and the refusals.
 */
package kd.ebg.receipt.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.entity.EBRequest;
import kd.ebg.receipt.common.entity.EBResponse;
import kd.ebg.receipt.common.entity.biz.detail.DetailRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestBody;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestHeader;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;
import kd.ebg.receipt.common.exception.EBPreCheckException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.mservice.api.EBSyncService;
import kd.ebg.receipt.servicehelper.ServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The service found by name answers receipt and reconciliation queries from the tasks and files the
 * pipeline stored: ServiceFactory → EBSyncServiceImpl → ReceiptMethod / ReceiptPageMethod /
 * ReconciliationMethod → BankBundleManager → FileReceiptImpl / FileReconciliationImpl. Each test
 * works under its own tenant and account in the shared in-memory database.
 */
public class EBSyncServiceImplTest {

    /**
     * Three consecutive days of one month; DAY3 is the one that gets an unfinished task.
     */
    private static final LocalDate DAY1 = LocalDate.of(2024, 3, 4);
    private static final LocalDate DAY2 = DAY1.plusDays(1);
    private static final LocalDate DAY3 = DAY1.plusDays(2);

    /**
     * Tenant and account number are fresh for each test, so no test sees another's rows in the
     * shared database.
     */
    private String tenant;
    private String accNo;

    @BeforeEach
    public void seed() {
        // A 10-character random suffix makes the tenant unique, and the account number is derived
        // from the same suffix.
        String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        tenant = "T" + suffix;
        accNo = "62" + Math.abs(suffix.hashCode());
        // The service takes its tenant from this context, so it must be bound before any call.
        RequestContext.set(new RequestContext(tenant, "acct1", "user1"));
        // The test bank is created only when missing, because the database outlives a single test.
        if (SpringContextUtil.getBean(BankVersionRepository.class)
                .loadDynamicObjectByBankVersionID(FileQueryTestMetaDataImpl.BANK_VERSION_ID) == null) {
            DynamicObject bank = BusinessDataServiceHelper.newDynamicObject("aqap_bank");
            bank.set("number", FileQueryTestMetaDataImpl.BANK_VERSION_ID);
            bank.set("name", "文件查询测试银行");
            bank.set("enable", "1");
            SaveServiceHelper.save(new DynamicObject[]{bank});
        }
        saveAccount(tenant);
    }

    @AfterEach
    public void unbind() {
        // Clearing the tenant keeps it from carrying over into the next test.
        RequestContext.set(null);
    }

    /**
     * Covers the non-paged receipt query: completeness, file order, upload links, tenant scoping
     * and the account listing.
     */
    @Test
    public void receiptFromStoredFilesThroughTheNamedService() {
        long task1 = saveTask(tenant, DAY1, TaskStatusEnum.FINISH);
        saveDetail(tenant, task1, DAY1, "a.pdf", "http://127.0.0.1/files/a.pdf");
        saveDetail(tenant, task1, DAY1, "b.pdf", null);
        long task2 = saveTask(tenant, DAY2, TaskStatusEnum.FINISH);
        saveDetail(tenant, task2, DAY2, "c.pdf", "http://127.0.0.1/files/c.pdf");
        // not finished: neither its file nor its day counts
        long task3 = saveTask(tenant, DAY3, TaskStatusEnum.DOWNLOADING);
        saveDetail(tenant, task3, DAY3, "d.pdf", null);
        // the same account number under another tenant stays out
        saveAccount("other" + tenant);
        long foreign = saveTask("other" + tenant, DAY1, TaskStatusEnum.FINISH);
        saveDetail("other" + tenant, foreign, DAY1, "x.pdf", null);

        // The receipt and reconciliation keys yield one and the same instance.
        Object service = ServiceFactory.getService("receipt");
        assertInstanceOf(EBSyncServiceImpl.class, service);
        assertSame(service, ServiceFactory.getService("reconciliation"));

        // pageSize 0 sends the request to the non-paged receipt method.
        QueryReceiptResponse response = ((EBSyncService) service).receipt(request(DAY1, DAY2, 0, 0));
        assertNull(response.getException());
        // completeFlag is 1 because each day of DAY1..DAY2 has a finished task.
        assertEquals(1, response.getBody().getCompleteFlag());
        assertEquals("1", response.getBody().getFileFlag());
        List<ReceiptDetail> details = response.getBody().getDetails();
        // Three files come back: a and b of DAY1, then c of DAY2. The other tenant's x.pdf is left
        // out although its account number is the same.
        assertEquals(3, details.size());
        assertEquals("a.pdf", details.get(0).getEbillKey());
        assertEquals("20240304", details.get(0).getTransDate());
        assertEquals(accNo, details.get(0).getAccNo());
        assertEquals("测试户名", details.get(0).getAccName());
        // The uploaded link travels in each detail's JSON; b.pdf was stored without one.
        assertEquals("http://127.0.0.1/files/a.pdf", JSON.parseObject(details.get(0).getJson()).getString("uploadFileName"));
        assertNull(JSON.parseObject(details.get(1).getJson()).getString("uploadFileName"));
        assertEquals("c.pdf", details.get(2).getEbillKey());
        assertEquals("20240305", details.get(2).getTransDate());

        // Extending to DAY3 adds a day whose task is unfinished, so completeFlag drops to 0 and
        // d.pdf stays out.
        QueryReceiptResponse withUnfinishedDay = ((EBSyncService) service).receipt(request(DAY1, DAY3, 0, 0));
        assertEquals(0, withUnfinishedDay.getBody().getCompleteFlag());
        assertEquals(3, withUnfinishedDay.getBody().getDetails().size());

        // the account listing names its bank version in extData; the tenant comes from the host
        QueryReceiptRequest listing = request(DAY1, DAY1, 0, 0);
        // With subBizType receiptAccount the service takes the bank version from extData and needs
        // no account number.
        listing.getHeader().setAccNo(null);
        listing.getHeader().setSubBizType("receiptAccount");
        listing.setExtData(FileQueryTestMetaDataImpl.BANK_VERSION_ID);
        JSONObject accounts = JSON.parseObject(((EBSyncService) service).receipt(listing).getExtData());
        // Only this tenant's account is listed, though the other tenant holds the same number.
        assertEquals(1, accounts.getJSONArray("data").size());
        assertEquals(accNo, accounts.getJSONArray("data").getJSONObject(0).getString("accNo"));
    }

    /**
     * A pageSize above 0 routes to the page method. Page 1 of size 2 holds a and b with a total of
     * 3 and is not the last; page 2 holds only c and is the last.
     */
    @Test
    public void pagedReceiptGoesToThePageMethod() {
        long task1 = saveTask(tenant, DAY1, TaskStatusEnum.FINISH);
        saveDetail(tenant, task1, DAY1, "a.pdf", null);
        saveDetail(tenant, task1, DAY1, "b.pdf", null);
        long task2 = saveTask(tenant, DAY2, TaskStatusEnum.FINISH);
        saveDetail(tenant, task2, DAY2, "c.pdf", null);
        EBSyncService service = (EBSyncService) ServiceFactory.getService("receipt");

        QueryReceiptResponse first = service.receipt(request(DAY1, DAY2, 1, 2));
        assertNull(first.getException());
        assertEquals(2, first.getBody().getDetails().size());
        assertEquals(3, first.getBody().getTotalCount());
        assertEquals(1, first.getBody().getPageNum());
        assertEquals(false, first.getBody().isLastPage());

        QueryReceiptResponse second = service.receipt(request(DAY1, DAY2, 2, 2));
        assertEquals(1, second.getBody().getDetails().size());
        assertEquals("c.pdf", second.getBody().getDetails().get(0).getEbillKey());
        assertTrue(second.getBody().isLastPage());
    }

    /**
     * Stores a finished March statement with its file and a receipt of the same account, then
     * checks that each query sees only its own kind.
     */
    @Test
    public void reconciliationFromStoredMonthlyStatements() {
        ReconciliationInfo task = new ReconciliationInfo();
        task.setAccNo(accNo);
        task.setBankVersionId(FileQueryTestMetaDataImpl.BANK_VERSION_ID);
        task.setBankLoginId(login(tenant));
        task.setCustomNo(tenant);
        // monthly statements (the default) are dated on the first of their month
        task.setTransDate(DAY1.withDayOfMonth(1));
        task.setStatus(TaskStatusEnum.FINISH.getId());
        task.setRedo(0);
        ReconciliationDownloadTaskService taskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        taskService.save(task);
        // The statement task's id is read back through the date query so that the file can be
        // linked to it by refid.
        Long taskId = taskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo,
                FileQueryTestMetaDataImpl.BANK_VERSION_ID, DAY1.withDayOfMonth(1), DAY1.withDayOfMonth(1)).get(0).getId();
        ReconciliationDetail detail = new ReconciliationDetail();
        detail.setRefid(taskId);
        detail.setAccNo(accNo);
        detail.setBankVersionId(FileQueryTestMetaDataImpl.BANK_VERSION_ID);
        detail.setBankLoginId(login(tenant));
        detail.setCustomNo(tenant);
        detail.setFileName("statement.zip");
        detail.setTransDate(DAY1.withDayOfMonth(1));
        detail.setStatus(TaskStatusEnum.FINISH.getId());
        detail.setUploadFlag(0);
        detail.setUploadRedo(0);
        SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class).save(detail);
        // a receipt of the same account is no statement
        long receiptTask = saveTask(tenant, DAY1, TaskStatusEnum.FINISH);
        saveDetail(tenant, receiptTask, DAY1, "a.pdf", null);

        EBSyncService service = (EBSyncService) ServiceFactory.getService("reconciliation");
        // The query covers the 4th and 5th, yet returns the statement dated on the 1st of March.
        QueryReceiptResponse response = service.reconciliation(request(DAY1, DAY2, 0, 0));
        assertNull(response.getException());
        assertEquals(1, response.getBody().getCompleteFlag());
        assertEquals(1, response.getBody().getDetails().size());
        assertEquals("statement.zip", response.getBody().getDetails().get(0).getEbillKey());
        assertEquals("20240301", response.getBody().getDetails().get(0).getTransDate());

        // and a receipt query sees the receipt only
        QueryReceiptResponse receipts = service.receipt(request(DAY1, DAY1, 0, 0));
        // Only a.pdf comes back; the statement is not among the receipts.
        assertEquals(1, receipts.getBody().getDetails().size());
        assertEquals("a.pdf", receipts.getBody().getDetails().get(0).getEbillKey());
    }

    /**
     * Sends the receipt query as a JSON envelope and checks the success, unknown-business and
     * unknown-account replies.
     */
    @Test
    public void receiptServiceTakesAndGivesJson() {
        long task1 = saveTask(tenant, DAY1, TaskStatusEnum.FINISH);
        saveDetail(tenant, task1, DAY1, "a.pdf", null);
        EBSyncService service = (EBSyncService) ServiceFactory.getService("receiptService");

        // The envelope carries bizName and the request object as its data.
        JSONObject envelope = new JSONObject();
        envelope.put("bizName", "receipt");
        envelope.put("data", JSON.toJSON(request(DAY1, DAY1, 0, 0)));
        EBResponse reply = JSON.parseObject(service.receiptService(envelope.toJSONString()), EBResponse.class);
        // The code is success and data is the QueryReceiptResponse as JSON text, parsed once more
        // here.
        assertEquals("success", reply.getCode());
        QueryReceiptResponse response = JSON.parseObject(reply.getData(), QueryReceiptResponse.class);
        assertEquals("a.pdf", response.getBody().getDetails().get(0).getEbillKey());

        envelope.put("bizName", "ping");
        // An unknown bizName is answered with base_error without any query being run.
        assertEquals("base_error", JSON.parseObject(service.receiptService(envelope.toJSONString())).getString("code"));
        QueryReceiptRequest unknownAccount = request(DAY1, DAY1, 0, 0);
        unknownAccount.getHeader().setAccNo("0000");
        envelope.put("bizName", "receipt");
        envelope.put("data", JSON.toJSON(unknownAccount));
        // An account number the tenant does not hold fails the pre-check, which maps to
        // base_error, and the message names the number.
        JSONObject refused = JSON.parseObject(service.receiptService(envelope.toJSONString()));
        assertEquals("base_error", refused.getString("code"));
        assertTrue(refused.getString("message").contains("0000"));
    }

    /**
     * The customize key reaches the same service, which still answers receipt queries.
     */
    @Test
    public void refusalsAndUnsupportedOperations() {
        EBSyncService service = (EBSyncService) ServiceFactory.getService("customize");
        QueryReceiptRequest otherTenant = request(DAY1, DAY1, 0, 0);
        // A header naming a tenant other than the host's is refused, with the pre-check exception
        // returned inside the response.
        otherTenant.getHeader().setCustomId("other" + tenant);
        assertInstanceOf(EBPreCheckException.class, service.receipt(otherTenant).getException());

        EBRequest ebRequest = new EBRequest();
        ebRequest.setBizName("anything");
        // customize answers biz_error whatever bizName it gets.
        assertEquals("biz_error", service.customize(ebRequest).getCode());
        // A detail request without start and end dates fails its pre-check.
        assertInstanceOf(EBPreCheckException.class, service.detail(new DetailRequest()).getException());
    }

    /**
     * Builds a request for this test's account with yyyyMMdd dates; a pageSize above 0 selects the
     * page method, and 0 selects the plain one.
     */
    private QueryReceiptRequest request(LocalDate start, LocalDate end, int pageNum, int pageSize) {
        QueryReceiptRequestHeader header = new QueryReceiptRequestHeader();
        header.setAccNo(accNo);
        QueryReceiptRequestBody body = new QueryReceiptRequestBody();
        body.setStartDate(start.format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDate(end.format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setPageNum(pageNum);
        body.setPageSize(pageSize);
        QueryReceiptRequest request = new QueryReceiptRequest();
        request.setHeader(header);
        request.setBody(body);
        return request;
    }

    /**
     * Each tenant gets its own login number, e.g. tenant Tabc gets LTabc.
     */
    private static String login(String customId) {
        return "L" + customId;
    }

    /**
     * Gives the tenant a login and an account under the test bank. The account always takes this
     * test's accNo, so two tenants can hold the same number.
     */
    private void saveAccount(String customId) {
        DynamicObject bank = SpringContextUtil.getBean(BankVersionRepository.class)
                .loadDynamicObjectByBankVersionID(FileQueryTestMetaDataImpl.BANK_VERSION_ID);
        DynamicObject bankLogin = BusinessDataServiceHelper.newDynamicObject("aqap_bank_login");
        bankLogin.set("number", login(customId));
        bankLogin.set("name", "登录");
        bankLogin.set("group", bank);
        bankLogin.set("enable", "1");
        bankLogin.set("custom_id", customId);
        // The login taken from the save's result is the one the account links to.
        bankLogin = ((DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{bankLogin}))[0];
        DynamicObject acnt = BusinessDataServiceHelper.newDynamicObject("aqap_bank_acnt");
        acnt.set("number", accNo);
        acnt.set("name", "测试户名");
        acnt.set("group", bank);
        acnt.set("bank_login", bankLogin);
        acnt.set("enable", "1");
        acnt.set("has_receipt", "1");
        acnt.set("custom_id", customId);
        acnt.set("bank_name", "文件查询测试银行");
        acnt.set("currency", "CNY");
        SaveServiceHelper.save(new DynamicObject[]{acnt});
    }

    /**
     * Stores a download task of this test's account for the tenant, day and status, and returns
     * its id as read after saving.
     */
    private long saveTask(String customId, LocalDate transDate, TaskStatusEnum status) {
        DownloadListTask task = new DownloadListTask();
        task.setAccNo(accNo);
        task.setBankVersionId(FileQueryTestMetaDataImpl.BANK_VERSION_ID);
        task.setBankLoginId(login(customId));
        task.setCustomNo(customId);
        task.setTransDate(transDate);
        task.setStatus(status.getId());
        task.setUploadFlag(0);
        task.setRedo(0);
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        return task.getId();
    }

    /**
     * Stores one finished file of a task; a null uploadFileName leaves the file without an
     * uploaded link.
     */
    private void saveDetail(String customId, long taskId, LocalDate transDate, String fileName, String uploadFileName) {
        DownloadListDetail detail = new DownloadListDetail();
        detail.setRefid(taskId);
        detail.setAccNo(accNo);
        detail.setBankVersionId(FileQueryTestMetaDataImpl.BANK_VERSION_ID);
        detail.setBankLoginId(login(customId));
        detail.setCustomNo(customId);
        detail.setFileName(fileName);
        detail.setUploadFileName(uploadFileName);
        detail.setTransDate(transDate);
        detail.setStatus(TaskStatusEnum.FINISH.getId());
        detail.setMatchFlag(0);
        detail.setUploadFlag(0);
        detail.setUploadRedo(0);
        SpringContextUtil.getBean(DownloadListDetailRepository.class).save(detail);
    }
}
