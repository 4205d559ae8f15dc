/*
 * Builds and saves one bank login's reconciliation download tasks for a single day or month.
 * preTask puts the request's tenant, bank version and login into the thread's EBContext, and
 * afterTask destroys it. subProcess reads the login's reconciliation settings and turns the
 * request date into the task date. It then has the task service append task objects for each
 * receipt account that has a stored account record, and saves all of them in one call.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.BankAcntService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Creates the reconciliation download tasks of one bank login (entity reconcilia_download_task,
 * status CREATE) for each of its receipt accounts, when the login's setting isSupportReconciliation
 * is "是". A daily login gets the task of the request's date; a monthly one (isMonthReconciliation)
 * the task of the last month that is over by the end of that date, dated its first day. Days or
 * months that already have a task are skipped.
 */
public class CreateTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTask.class);

    /**
     * Each service is looked up from the Spring context when the instance is built.
     */
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);

    private BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);

    private BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);

    public CreateTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean match() {
        return ReconciliationHandlerType.CREATE.getName().equals(receiptHandlerRequest.getType());
    }

    @Override
    public boolean preTask() {
        // Only tenant, version and login are set; unlike the download task there is no log
        // sequence ID or account, since one run covers every account of the login.
        EBContext.setContext(EBContext.builder().customID(receiptHandlerRequest.getCustomId())
                .bankVersionID(receiptHandlerRequest.getBankVersion())
                .bankLoginID(receiptHandlerRequest.getBankLoginId())
                .bizName("receipt")
                .build());
        EBContext.getContext().setType(ReconciliationHandlerType.CREATE.getName());
        return true;
    }

    @Override
    public void subProcess() {
        String customId = receiptHandlerRequest.getCustomId();
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        BankReconciliationProperties properties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
        // Objects.equals makes a missing setting count as unsupported, and the run then ends
        // without creating anything.
        if (!Objects.equals(properties.getIsSupportReconciliation(), "是")) {
            logger.info("该租户{}-该银行-{}-前置机-{}-不支持对账单", customId, bankVersionId, bankLoginId);
            return;
        }
        LocalDate transDate = LocalDateUtil.parserDate(receiptHandlerRequest.getTransDate());
        if (Objects.equals(properties.getIsMonthReconciliation(), "是")) {
            // Monthly mode: adding a day before stepping back a month picks the month that is
            // over. On a month's last day the added day reaches the next month's 1st, so one month
            // back is the current month. On any other day, say the 15th, the added day stays in
            // the month and one month back is the previous one. Day 1 of that month becomes the
            // task date.
            transDate = transDate.plusDays(1L).minusMonths(1L).withDayOfMonth(1);
        }
        List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReceipt(bankVersionId, bankLoginId, true);
        List<DynamicObject> newTaskList = new ArrayList<>(bankAcntList.size());
        for (BankAcnt bankAcnt : bankAcntList) {
            // An account with no stored record for this tenant gets no task.
            DynamicObject acnt = bankAcntRepository.findDataByAccNoAndCustomId(bankAcnt.getAccNo(), customId);
            if (acnt != null) {
                // Start and end are both transDate, so only that one day or month is asked for;
                // the service adds its objects to newTaskList.
                reconciliationDownloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersionId, transDate, transDate, acnt, customId);
            }
        }
        if (newTaskList.isEmpty()) {
            logger.info("该租户{}-该银行-{}-前置机-{}-日期-{}无需创建对账单任务", customId, bankVersionId, bankLoginId, transDate);
            return;
        }
        SaveServiceHelper.save(newTaskList.toArray(new DynamicObject[0]));
        logger.info("该租户{}-该银行-{}-前置机-{}-日期-{}创建对账单任务{}个", customId, bankVersionId, bankLoginId, transDate, newTaskList.size());
    }

    @Override
    public boolean afterTask() {
        EBContext.destroy();
        return true;
    }
}
