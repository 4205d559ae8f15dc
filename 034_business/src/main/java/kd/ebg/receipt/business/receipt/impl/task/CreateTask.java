/*
 * Runs as a task actuator for requests whose type is the CREATE handler name. preTask puts the
 * request's tenant, bank version, login and batch number into the thread's EBContext. subProcess
 * asks ReceiptCommonAipUtil which accounts need a task for the date, builds the task objects
 * through DownloadTaskService and saves them in one call. afterTask clears the context again.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Creates the receipt download tasks of one bank login and date: one task (status CREATE, upload
 * flag UN_UPLOAD) under the request's batch number for each receipt account of the login that has
 * none for that date yet, then refreshes the day's statistics.
 */
public class CreateTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTask.class);

    /**
     * Field initializers run when the object is built, so the Spring context must be up before a
     * CreateTask is made.
     */
    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);

    private BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);

    public CreateTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean match() {
        // Compares from the constant's side, so a request with a null type gives false, not an
        // exception.
        return HandlerType.CREATE.getName().equals(receiptHandlerRequest.getType());
    }

    @Override
    public boolean preTask() {
        // The batch number serves as both log sequence ids, so every log line of the day's batch
        // shares one key.
        EBContext.setContext(EBContext.builder().customID(receiptHandlerRequest.getCustomId())
                .bankVersionID(receiptHandlerRequest.getBankVersion())
                .bankLoginID(receiptHandlerRequest.getBankLoginId())
                .logBizSeqID(receiptHandlerRequest.getBatchSeqId())
                .logRequestSeqID(receiptHandlerRequest.getBatchSeqId())
                .bizName("receipt")
                .build());
        EBContext.getContext().setType(HandlerType.CREATE.getName());
        // No precondition is checked here; the method returns true whenever the context is set.
        return true;
    }

    @Override
    public void subProcess() {
        String customId = receiptHandlerRequest.getCustomId();
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String batchNo = receiptHandlerRequest.getBatchSeqId();
        LocalDate transDate = LocalDateUtil.parserDate(receiptHandlerRequest.getTransDate());

        // The accounts come from ReceiptCommonAipUtil, judged for this bank version, login and
        // date.
        List<BankAcnt> bankAcntList = new ReceiptCommonAipUtil().getNeedCreateTaskBankAcntList(bankVersionId, bankLoginId, transDate);
        // The day's batch number is handed in, so every task of the bank and date shares it.
        Map<LocalDate, String> batchNoMap = Maps.newHashMapWithExpectedSize(1);
        batchNoMap.put(transDate, batchNo);
        // buildReceiptTaskDynamicObjects appends into this list, and is given transDate as both
        // start and end, so only that one day is covered.
        List<DynamicObject> newTaskList = new ArrayList<>(bankAcntList.size());
        for (BankAcnt bankAcnt : bankAcntList) {
            // An account number with no record for the tenant gets no task and is passed over
            // without a log line.
            DynamicObject acnt = bankAcntRepository.findDataByAccNoAndCustomId(bankAcnt.getAccNo(), customId);
            if (acnt == null) {
                continue;
            }
            // Days that already have a task for the account are skipped here as well.
            downloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersionId, transDate, transDate, acnt, customId, batchNoMap);
        }
        // When no task was built, nothing is saved and the statistics are not refreshed.
        if (newTaskList.isEmpty()) {
            logger.info("该租户{}-该银行-{}-前置机-{}-日期-{}无需创建回单任务", customId, bankVersionId, bankLoginId, receiptHandlerRequest.getTransDate());
            return;
        }
        SaveServiceHelper.save(newTaskList.toArray(new DynamicObject[0]));
        ReceiptCommonAipUtil.handleReceiptInfo(customId, bankVersionId, batchNo, transDate);
        // The count is the number of task objects built, which can be lower than the number of
        // accounts: with 3 accounts, one of them without a record, at most 2 tasks are built.
        logger.info("该租户{}-该银行-{}-前置机-{}-日期-{}创建回单任务{}个", customId, bankVersionId, bankLoginId, receiptHandlerRequest.getTransDate(), newTaskList.size());
    }

    @Override
    public boolean afterTask() {
        // Clears the context set in preTask, so a reused thread does not carry this login's keys
        // into its next job.
        EBContext.destroy();
        return true;
    }
}
