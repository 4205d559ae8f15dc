/*
 * Converts reconciliation download task records between the platform's DynamicObject form and
 * ReconciliationInfo, and plans new tasks for one account over a date range. Each finder passes
 * its query to the injected repository and maps every returned row through
 * toReceiptDownloadTaskInfo. save and update go the other way through packDetailInfo, which
 * resolves the bank login, bank version and account references through repositories fetched from
 * the Spring context. buildReceiptTaskDynamicObjects reads the tasks already stored for the
 * account and range, then appends to the caller's list one new task per missing day, or per
 * missing month when the login's reconciliation config enables month reconciliation; it saves
 * nothing itself.
 */
package kd.ebg.receipt.common.framework.services.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankLoginKey;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadTaskRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Service;

@Service
public class ReconciliationDownloadTaskService {

    /**
     * Set once through constructor injection; every query and write in this class, apart from the
     * reference lookups in packDetailInfo, goes through it.
     */
    private final ReconciliationDownloadTaskRepository reconciliationDownloadTaskRepository;

    public ReconciliationDownloadTaskService(ReconciliationDownloadTaskRepository reconciliationDownloadTaskRepository) {
        this.reconciliationDownloadTaskRepository = reconciliationDownloadTaskRepository;
    }

    public List<ReconciliationInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        // The finders share one pattern: a null array from the repository yields an empty list
        // rather than null, and rows keep the repository's order. A null row would add a null
        // element, since toReceiptDownloadTaskInfo maps null to null.
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    /**
     * Returns null when the repository finds no record, because the null DynamicObject passes
     * straight through toReceiptDownloadTaskInfo.
     */
    public ReconciliationInfo findById(long id) {
        DynamicObject dynamicObject = this.reconciliationDownloadTaskRepository.findById(id);
        ReconciliationInfo task = toReceiptDownloadTaskInfo(dynamicObject);
        return task;
    }

    public List<ReconciliationInfo> findByBankVersionIDAndTransDateAndCustomId(String bankVersionID, LocalDate startDate, String customId) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByBankVersionIDAndTransDateAndCustomId(bankVersionID, startDate, customId);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findByAccNoAndCoustomIdAndStatusList(String accNo, String customId, List<Integer> statusArray) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByAccNoAndCoustomIdAndStatusList(accNo, customId, statusArray);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId, List<Integer> statusArray, String bankVersionId, LocalDate transDate) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        // Delegates to the repository's findToday... query even though this method's name lacks
        // "Today", so results follow that query's filter.
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(customId, statusArray, bankVersionId, transDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusArray, String bankVersionId) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>();
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByCoustomIdAndStatusListAndBankVersion(customId, statusArray, bankVersionId);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId, List<Integer> statusArray, String bankVersionId, LocalDate transDate, String bankLogin) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = this.reconciliationDownloadTaskRepository.findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(customId, statusArray, bankVersionId, transDate, bankLogin);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }



    public List<ReconciliationInfo> findByStatus(Integer status) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findByStatus(status);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findUnUploadCompleteTaskByAccNoAndCustomId(String customId, String accNo, LocalDate startDate, LocalDate endDate) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findUnUploadCompleteTaskByAccNoAndCustomId(customId, accNo, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    public List<ReconciliationInfo> findUnUploadFinishTaskByCustomIdAndBankVersion(String customId, String bankVersionId, LocalDate startDate, LocalDate endDate) {
        List<ReconciliationInfo> detailInfos = new ArrayList<>(16);
        DynamicObject[] dynamicObjects = reconciliationDownloadTaskRepository.findUnUploadFinishTaskByCustomIdAndBankVersion(customId, bankVersionId, startDate, endDate);
        if (dynamicObjects != null) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                detailInfos.add(toReceiptDownloadTaskInfo(dynamicObjects[i]));
            }
        }
        return detailInfos;
    }

    /**
     * Passing null to packDetailInfo makes it build a fresh reconcilia_download_task entity
     * stamped with createtime; the id from the info is not copied onto it.
     */
    public void save(ReconciliationInfo receiptDownloadTaskEntity) {
        DynamicObject dynamicObject = packDetailInfo(null, receiptDownloadTaskEntity);
        this.reconciliationDownloadTaskRepository.save(dynamicObject);
    }

    public void update(ReconciliationInfo receiptDownloadTaskEntity) {
        // Loading the stored record first keeps createtime and any fields packDetailInfo does not
        // write. If no record is found, packDetailInfo receives null and builds a fresh entity
        // with a new createtime, which is then handed to update.
        DynamicObject dynamicObject = this.reconciliationDownloadTaskRepository.findById(receiptDownloadTaskEntity.getId());
        dynamicObject = packDetailInfo(dynamicObject, receiptDownloadTaskEntity);
        this.reconciliationDownloadTaskRepository.update(dynamicObject);
    }

    /**
     * Reference fields are read through their ".number" paths, so the info carries business
     * numbers rather than internal reference ids; packDetailInfo resolves those numbers back into
     * references.
     */
    private ReconciliationInfo toReceiptDownloadTaskInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) return null;
        ReconciliationInfo receiptDownloadTask = new ReconciliationInfo();
        receiptDownloadTask.setId(dynamicObject.getLong("id"));
        receiptDownloadTask.setAccNo(dynamicObject.getString("acc_no.number"));
        receiptDownloadTask.setBankLoginId(dynamicObject.getString("bank_login.number"));
        receiptDownloadTask.setBankVersionId(dynamicObject.getString("bank_version.number"));
        receiptDownloadTask.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        // Status is stored as text and parsed here; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException and aborts the whole finder call.
        receiptDownloadTask.setStatus(Integer.parseInt(dynamicObject.getString("status")));
        receiptDownloadTask.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        receiptDownloadTask.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        Date completeTime = dynamicObject.getDate("complete_time");
        // Completion time is only set for finished tasks; when absent, the info keeps its default.
        if (completeTime != null) {
            receiptDownloadTask.setCompleteTime(LocalDateUtil.date2LocalDateTime(completeTime));
        }
        receiptDownloadTask.setExpmsg(dynamicObject.getString("exp_msg"));
        int redo = dynamicObject.getInt("redo");
        receiptDownloadTask.setRedo(redo);
        String uploadFlag = dynamicObject.getString("upload_flag");
        // An empty upload flag leaves the info's uploadFlag at its default instead of failing in
        // parseInt.
        if (!EBGStringUtils.isEmpty(uploadFlag)) {
            receiptDownloadTask.setUploadFlag(Integer.parseInt(uploadFlag));
        }
        receiptDownloadTask.setCustomNo(dynamicObject.getString("custom_id"));
        int uploadNum = dynamicObject.getInt("upload_num");
        receiptDownloadTask.setUploadNum(uploadNum);
        int reconciliationNum = dynamicObject.getInt("reconcilia_num");
        receiptDownloadTask.setReconciliationNum(reconciliationNum);
        return receiptDownloadTask;
    }

    /**
     * With a null entity a new one is created and given createtime; otherwise the info's id is
     * written back onto the loaded entity. modifytime is always reset to now. The bank login and
     * account lookups are scoped by the info's customNo, so a number that exists only under
     * another customer resolves to whatever those repositories return for no match.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, ReconciliationInfo info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("reconcilia_download_task");
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(info.getCompleteTime()));
        dynamicObject.set("exp_msg", info.getExpmsg());
        dynamicObject.set("upload_flag", info.getUploadFlag());

        // Repositories are fetched from the Spring context on each call rather than injected, so
        // this method needs a running application context.
        BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(info.getBankLoginId());
        bankLoginKey.setCustomId(info.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);

        BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(info.getAccNo(), info.getCustomNo());
        dynamicObject.set("acc_no", bankAcct);

        Date transDate = LocalDateUtil.localDate2Date(info.getTransDate());
        dynamicObject.set("trans_date", transDate);

        dynamicObject.set("status", info.getStatus());
        // redo is written as text, and toString is called on getRedo(), so a null redo throws
        // NullPointerException here.
        dynamicObject.set("redo", info.getRedo().toString());
        dynamicObject.set("custom_id", info.getCustomNo());

        dynamicObject.set("upload_num", info.getUploadNum());
        dynamicObject.set("reconcilia_num", info.getReconciliationNum());

        return dynamicObject;
    }

    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList, String bankVersion, LocalDate startDate, LocalDate endDate, DynamicObject accnoDynamicObject, String customID) {
        // Delegates with a null map, so both overloads produce the same tasks.
        buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, accnoDynamicObject, customID, null);
    }

    public void buildReceiptTaskDynamicObjects(List<DynamicObject> newTaskList, String bankVersion, LocalDate startDate, LocalDate endDate, DynamicObject accnoDynamicObject, String customID, Map<LocalDate, String> needUpdReceiptInfoMap) {
        // Start and end are converted to Date for the query; the account is matched by its
        // "number" field.
        DynamicObjectCollection tasks = reconciliationDownloadTaskRepository.selectByBankVersionAndAccnoAndTransDateBetween(bankVersion, accnoDynamicObject.getString("number"), LocalDateUtil.localDate2Date(startDate), LocalDateUtil.localDate2Date(endDate));
        // Distinct existing transaction dates. The later contains check uses Date.equals, which
        // compares exact milliseconds, so a day counts as existing only if localDate2Date gives
        // the same instant as the stored value.
        List<Date> existTransDates = new ArrayList<>(16);
        tasks.stream().forEach(t -> {
            Date date1 = t.getDate("trans_date");
            if (!existTransDates.contains(date1)) {
                existTransDates.add(date1);
            }
        });
        // 如果已经存在的就不创建任务了
        String bankLoginId = accnoDynamicObject.getString("bank_login.number");
        // Config is looked up per bank login number taken from the account, so accounts under
        // different logins can use different modes.
        BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
        // 是否月对账
        if (Objects.equals(bankBusinessProperties.getIsMonthReconciliation(), "是")) {
            // Existing tasks are reduced to yyyyMM keys, so a task on any day of a month marks the
            // whole month as covered; rows with a null trans_date are skipped.
            Map<String, String> existTransDateMaps = Maps.newHashMapWithExpectedSize(16);
            tasks.stream().forEach(t -> {
                Date date1 = t.getDate("trans_date");
                if (date1 != null) {
                    String dateStr = DateUtil.formatDate(date1, "yyyyMM");
                    if (!existTransDateMaps.containsKey(dateStr)) {
                        existTransDateMaps.put(dateStr, dateStr);
                    }
                }
            });
            // One new task per month in the range that has no covered key; which months
            // getMonthsBetweenDate includes at the range edges decides whether partial first and
            // last months are planned.
            List<String> monthsBetweenDate = LocalDateUtil.getMonthsBetweenDate(startDate, endDate);
            for (String month : monthsBetweenDate) {
                if (!existTransDateMaps.containsKey(month)) {
                    // A monthly task is dated the first day of its month, built by appending "01"
                    // to the yyyyMM key.
                    Date transDate = DateUtil.string2Date(month + "01", "yyyyMMdd");
                    // The account's group reference is passed in the bank version position, so it
                    // fills the new task's bank_version field; bank_login comes from the account's
                    // own login reference.
                    DynamicObject newTask = buildReceiptTaskDynamicObject((DynamicObject) accnoDynamicObject.get("group"), (DynamicObject) accnoDynamicObject.get("bank_login"), accnoDynamicObject, transDate);
                    newTaskList.add(newTask);
                }
            }
        } else {
            // The count is inclusive: equal start and end give days 0 and one loop pass; a
            // three-day span gives days 2 and i taking 0, 1 and 2. An end before start gives a
            // negative count and no tasks.
            long days = endDate.toEpochDay() - startDate.toEpochDay();
            for (int i = 0; i <= days; i++) {
                LocalDate date = LocalDateUtil.getDayAfter(startDate, i);
                Date transDate = LocalDateUtil.localDate2Date(date);
                if (!existTransDates.contains(transDate)) {
                    DynamicObject newTask = buildReceiptTaskDynamicObject((DynamicObject) accnoDynamicObject.get("group"), (DynamicObject) accnoDynamicObject.get("bank_login"), accnoDynamicObject, transDate);
                    newTaskList.add(newTask);
                }
            }
        }
    }

    /**
     * Builds an unsaved task in CREATE status with the UN_UPLOAD flag and identical createtime and
     * modifytime. custom_id comes from the current request's tenant, not from the customID the
     * caller passed, so RequestContext.get() must hold a context on this thread.
     */
    DynamicObject buildReceiptTaskDynamicObject(DynamicObject bankVersion, DynamicObject bankLogin, DynamicObject accNo, Date transDate) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("reconcilia_download_task");
        dataEntity.set("bank_version", bankVersion);
        dataEntity.set("bank_login", bankLogin);
        dataEntity.set("acc_no", accNo);
        dataEntity.set("trans_date", transDate);
        Date date = new Date();
        dataEntity.set("createtime", date);
        dataEntity.set("modifytime", date);
        dataEntity.set("status", TaskStatusEnum.CREATE.getId());
        dataEntity.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
        dataEntity.set("custom_id", RequestContext.get().getTenantId());
        return dataEntity;
    }

}
