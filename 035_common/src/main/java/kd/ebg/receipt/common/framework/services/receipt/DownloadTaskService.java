package kd.ebg.receipt.common.framework.services.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankLoginKey;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptDownloadTaskRepository;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptInfoRepository;

import org.springframework.stereotype.Service;

/**
 * Maps between DownloadListTask and receipt_download_task entities, and builds missing daily
 * download tasks for an account over a date range. The receipt twin of
 * ReconciliationDownloadTaskService.
 */
@Service
public class DownloadTaskService {

    /**
     * Entity name used both for rows created in save and for tasks built by
     * buildReceiptTaskDynamicObject.
     */
    private static final String TASK_ENTITY = "receipt_download_task";

    private final ReceiptDownloadTaskRepository receiptDownloadTaskRepository;

    private final ReceiptInfoRepository receiptInfoRepository;

    private final BankLoginRepository bankLoginRepository;

    private final BankVersionRepository bankVersionRepository;

    private final BankAcntRepository bankAcntRepository;

    public DownloadTaskService(ReceiptDownloadTaskRepository receiptDownloadTaskRepository, ReceiptInfoRepository receiptInfoRepository,
                               BankLoginRepository bankLoginRepository, BankVersionRepository bankVersionRepository,
                               BankAcntRepository bankAcntRepository) {
        this.receiptDownloadTaskRepository = receiptDownloadTaskRepository;
        this.receiptInfoRepository = receiptInfoRepository;
        this.bankLoginRepository = bankLoginRepository;
        this.bankVersionRepository = bankVersionRepository;
        this.bankAcntRepository = bankAcntRepository;
    }

    /**
     * Like every list finder here, this goes through toTasks, so a null array from the repository
     * yields an empty list.
     */
    public List<DownloadListTask> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        return toTasks(receiptDownloadTaskRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID, startDate, endDate));
    }

    /**
     * The task with this id, or null when there is none.
     */
    public DownloadListTask findById(long id) {
        return toDownloadListTask(receiptDownloadTaskRepository.findById(id));
    }

    public List<DownloadListTask> findByBankVersionIDAndTransDateAndCustomId(String bankVersionID, LocalDate transDate, String customId) {
        return toTasks(receiptDownloadTaskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionID, transDate, customId));
    }

    public List<DownloadListTask> findByAccNoAndCoustomIdAndStatusList(String accNo, String customId, List<Integer> statusArray) {
        return toTasks(receiptDownloadTaskRepository.findByAccNoAndCoustomIdAndStatusList(accNo, customId, statusArray));
    }

    public List<DownloadListTask> findByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId, List<Integer> statusArray, String bankVersionId, LocalDate transDate) {
        return toTasks(receiptDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(customId, statusArray, bankVersionId, transDate));
    }

    public List<DownloadListTask> findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusArray, String bankVersionId) {
        return toTasks(receiptDownloadTaskRepository.findByCoustomIdAndStatusListAndBankVersion(customId, statusArray, bankVersionId));
    }

    public List<DownloadListTask> findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId, List<Integer> statusArray, String bankVersionId, LocalDate transDate, String bankLogin) {
        return toTasks(receiptDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(customId, statusArray, bankVersionId, transDate, bankLogin));
    }

    public List<DownloadListTask> findByStatus(Integer status) {
        return toTasks(receiptDownloadTaskRepository.findByStatus(status));
    }

    public List<DownloadListTask> findUnUploadCompleteTaskByAccNoAndCustomId(String customId, String accNo, LocalDate startDate, LocalDate endDate) {
        return toTasks(receiptDownloadTaskRepository.findUnUploadCompleteTaskByAccNoAndCustomId(customId, accNo, startDate, endDate));
    }

    public List<DownloadListTask> findUnUploadFinishTaskByCustomIdAndBankVersion(String customId, String bankVersionId, LocalDate startDate, LocalDate endDate) {
        return toTasks(receiptDownloadTaskRepository.findUnUploadFinishTaskByCustomIdAndBankVersion(customId, bankVersionId, startDate, endDate));
    }

    /**
     * Stores the task as a new row; the id given to it is set on the task.
     */
    public void save(DownloadListTask task) {
        // createtime is set only here, so a later update keeps the row's original creation time.
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(TASK_ENTITY);
        dynamicObject.set("createtime", new Date());
        // packTask fills every other column and the references before the repository stores the
        // row; copying the saved id back lets a later update find this same row instead of adding
        // another.
        DynamicObject saved = receiptDownloadTaskRepository.save(packTask(dynamicObject, task));
        task.setId(saved.getLong("id"));
    }

    /**
     * Writes the task onto its stored row. A task whose row is gone is stored as a new row.
     */
    public void update(DownloadListTask task) {
        // A task without an id never had a row, so it is saved without a lookup.
        DynamicObject dynamicObject = task.getId() == null ? null : receiptDownloadTaskRepository.findById(task.getId());
        if (dynamicObject == null) {
            save(task);
            return;
        }
        // The stored createtime is left as it was; packTask overwrites the rest, including all
        // three references.
        receiptDownloadTaskRepository.update(packTask(dynamicObject, task));
    }

    /**
     * The batch number of the tenant's receipts of this bank version and date: the one already
     * recorded in the day's statistics (receipt_info), or a new one when there is none yet.
     */
    public String getUniqueBatchNoByBankAndDateAndCustomId(String bankVersionId, LocalDate transDate, String customId) {
        // Reusing the day's stored batch number keeps all tasks of one tenant, bank version and
        // date in one batch; a stored batch_no that is empty counts as none.
        DynamicObject receiptInfo = receiptInfoRepository.findByCustomIdAndTransDateAndBankVersionId(customId, transDate, bankVersionId);
        if (receiptInfo != null && !EBGStringUtils.isEmpty(receiptInfo.getString("batch_no"))) {
            return receiptInfo.getString("batch_no");
        }
        // Nothing here remembers the generated number, so repeated calls before receipt_info is
        // stored each call Sequence.genSequence anew; buildReceiptTaskDynamicObjects uses
        // needUpdReceiptInfoMap to keep one number per day.
        return Sequence.genSequence();
    }

    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList, String bankVersion, LocalDate startDate, LocalDate endDate, DynamicObject accnoDynamicObject, String customID) {
        // Without a map, each missing day's batch number is looked up on its own and is not
        // reported back to the caller.
        buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, accnoDynamicObject, customID, null);
    }

    /**
     * Appends to newTaskList, unsaved, one task for each day from startDate to endDate (both
     * included) that has no task yet for this bank version and account. Each new task carries the
     * batch number of its day; when needUpdReceiptInfoMap is given, each such day is put in it
     * with that batch number, so that the caller can update the day's statistics after saving.
     */
    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList, String bankVersion, LocalDate startDate, LocalDate endDate, DynamicObject accnoDynamicObject, String customID, Map<LocalDate, String> needUpdReceiptInfoMap) {
        // A blank customID falls back to the tenant of the current request; the chosen tenant goes
        // on every new task and into the batch lookup.
        String customId = EBGStringUtils.isEmpty(customID) ? RequestContext.get().getTenantId() : customID;
        // Existing tasks are looked up by bank version and the account's number; the tenant id is
        // not passed to this query.
        DynamicObjectCollection tasks = receiptDownloadTaskRepository.selectByBankVersionAndAccnoAndTransDateBetween(bankVersion,
                accnoDynamicObject.getString("number"), LocalDateUtil.localDate2Date(startDate), LocalDateUtil.localDate2Date(endDate));
        List<LocalDate> existTransDates = new ArrayList<>(16);
        // Only the stored tasks' transaction dates are kept, as LocalDate, so contains compares
        // them by value with the dates the loop builds.
        tasks.stream().forEach(t -> existTransDates.add(LocalDateUtil.date2LocalDate(t.getDate("trans_date"))));
        // days is the distance between the ends, so the loop runs days + 1 times: epoch days 100
        // to 102 give days = 2 and dates 100, 101, 102. An endDate before startDate makes days
        // negative, and nothing is built.
        long days = endDate.toEpochDay() - startDate.toEpochDay();
        for (int i = 0; i <= days; i++) {
            LocalDate date = LocalDateUtil.getDayAfter(startDate, i);
            // Days that already have a task are skipped, so a rerun over the same range after
            // saving adds only the days still missing.
            if (existTransDates.contains(date)) {
                continue;
            }
            // A number already in the map for this day is reused, so several accounts built into
            // one map share one batch number per day.
            String batchNo = needUpdReceiptInfoMap != null ? needUpdReceiptInfoMap.get(date) : null;
            // Otherwise receipt_info or a new sequence supplies the number, and the map records it
            // so the caller can write it to that day's statistics.
            if (batchNo == null) {
                batchNo = getUniqueBatchNoByBankAndDateAndCustomId(bankVersion, date, customId);
                if (needUpdReceiptInfoMap != null) {
                    needUpdReceiptInfoMap.put(date, batchNo);
                }
            }
            // The bank version and login of a new task are those of the account.
            newTaskList.add(buildReceiptTaskDynamicObject((DynamicObject) accnoDynamicObject.get("group"),
                    (DynamicObject) accnoDynamicObject.get("bank_login"), accnoDynamicObject,
                    LocalDateUtil.localDate2Date(date), customId, batchNo));
        }
    }

    /**
     * New tasks start with status CREATE, upload flag UN_UPLOAD and zero counts.
     */
    DynamicObject buildReceiptTaskDynamicObject(DynamicObject bankVersion, DynamicObject bankLogin, DynamicObject accNo, Date transDate, String customId, String batchNo) {
        // The entity is only created here, not saved; the caller decides when to store it.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(TASK_ENTITY);
        dataEntity.set("bank_version", bankVersion);
        dataEntity.set("bank_login", bankLogin);
        dataEntity.set("acc_no", accNo);
        dataEntity.set("trans_date", transDate);
        // One Date object serves both createtime and modifytime, so the two read the same instant.
        Date date = new Date();
        dataEntity.set("createtime", date);
        dataEntity.set("modifytime", date);
        dataEntity.set("status", String.valueOf(TaskStatusEnum.CREATE.getId()));
        dataEntity.set("upload_flag", String.valueOf(UploadTaskStatusEnum.UN_UPLOAD.getId()));
        dataEntity.set("redo", "0");
        dataEntity.set("receipt_num", 0);
        dataEntity.set("detail_num", 0);
        dataEntity.set("match_num", 0);
        dataEntity.set("upload_num", 0);
        dataEntity.set("batch_no", batchNo);
        dataEntity.set("custom_id", customId);
        return dataEntity;
    }

    /**
     * A null array gives an empty list, so callers never see null from the list finders.
     */
    private List<DownloadListTask> toTasks(DynamicObject[] dynamicObjects) {
        List<DownloadListTask> tasks = new ArrayList<>(16);
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                tasks.add(toDownloadListTask(dynamicObject));
            }
        }
        return tasks;
    }

    private DownloadListTask toDownloadListTask(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        DownloadListTask task = new DownloadListTask();
        task.setId(dynamicObject.getLong("id"));
        // References are read through their number fields, so the model holds the account, login
        // and bank version numbers rather than row ids; packTask resolves them back from these
        // numbers.
        task.setAccNo(dynamicObject.getString("acc_no.number"));
        task.setBankLoginId(dynamicObject.getString("bank_login.number"));
        task.setBankVersionId(dynamicObject.getString("bank_version.number"));
        task.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        task.setCustomNo(dynamicObject.getString("custom_id"));
        task.setBatchNo(dynamicObject.getString("batch_no"));
        task.setExpmsg(dynamicObject.getString("exp_msg"));
        // These columns are text; parseInteger maps empty text to null and otherwise trims and
        // parses.
        task.setStatus(parseInteger(dynamicObject.getString("status")));
        task.setUploadFlag(parseInteger(dynamicObject.getString("upload_flag")));
        task.setRedo(parseInteger(dynamicObject.getString("redo")));
        task.setReceiptNum(dynamicObject.getInt("receipt_num"));
        task.setDetailNum(dynamicObject.getInt("detail_num"));
        task.setMatchNum(dynamicObject.getInt("match_num"));
        task.setUploadNum(dynamicObject.getInt("upload_num"));
        task.setCompleteTime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("complete_time")));
        task.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        task.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        return task;
    }

    /**
     * Copies the task onto the entity. The references are looked up by the task's bank version,
     * login and account number within its tenant (customNo). Numbers are stored as text where
     * the columns are text (status, upload_flag, redo).
     */
    private DynamicObject packTask(DynamicObject dynamicObject, DownloadListTask task) {
        // modifytime is reset to now on every save and update, so it records the last write.
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(task.getCompleteTime()));
        dynamicObject.set("exp_msg", task.getExpmsg());
        // toText keeps a null status as null rather than writing the text "null".
        dynamicObject.set("status", toText(task.getStatus()));
        dynamicObject.set("upload_flag", toText(task.getUploadFlag()));
        dynamicObject.set("redo", toText(task.getRedo()));
        dynamicObject.set("custom_id", task.getCustomNo());
        dynamicObject.set("batch_no", task.getBatchNo());
        dynamicObject.set("trans_date", LocalDateUtil.localDate2Date(task.getTransDate()));
        dynamicObject.set("receipt_num", task.getReceiptNum());
        dynamicObject.set("detail_num", task.getDetailNum());
        dynamicObject.set("match_num", task.getMatchNum());
        dynamicObject.set("upload_num", task.getUploadNum());

        // The login key carries the task's tenant (customNo) as well as the login number.
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(task.getBankLoginId());
        bankLoginKey.setCustomId(task.getCustomNo());
        dynamicObject.set("bank_login", bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey));
        // The bank version is looked up by its number alone, with no tenant.
        dynamicObject.set("bank_version", bankVersionRepository.loadDynamicObjectByBankVersionID(task.getBankVersionId()));
        // The account is looked up by number within the task's tenant. These lookups run on every
        // save and update, so changing a number on the task moves the row to the new reference.
        dynamicObject.set("acc_no", bankAcntRepository.findDataByAccNoAndCustomId(task.getAccNo(), task.getCustomNo()));
        return dynamicObject;
    }

    /**
     * Text that EBGStringUtils.isEmpty accepts gives null; other text is trimmed and parsed, so "
     * 3 " gives 3 and "x" throws NumberFormatException.
     */
    private static Integer parseInteger(String text) {
        return EBGStringUtils.isEmpty(text) ? null : Integer.valueOf(text.trim());
    }

    /**
     * Counterpart of parseInteger for writing: null stays null and 3 becomes "3".
     */
    private static String toText(Integer value) {
        return value == null ? null : value.toString();
    }
}
