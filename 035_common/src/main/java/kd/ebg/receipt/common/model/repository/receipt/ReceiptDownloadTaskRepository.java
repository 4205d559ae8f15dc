/*
 * Queries and saves receipt download task rows and returns them as the platform's DynamicObject
 * rows rather than mapped types. Most lookups match the referenced bank version, account or login
 * by its number. Status lists pass through statusIn, which turns each integer into its text
 * because status is stored as text. Callers change loaded objects and write them back through
 * update, while new ones go through save, which returns the saved object. Date ranges include both
 * ends.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;

import org.springframework.stereotype.Component;

/**
 * Reads and writes receipt download tasks (entity receipt_download_task), one per account and
 * transaction date. status, upload_flag and redo are text columns, so numbers are compared as
 * their text.
 */
@Component
public class ReceiptDownloadTaskRepository {

    private static final String TASK_ENTITY = "receipt_download_task";

    /**
     * The references are listed themselves as well as through their number, so a loaded object
     * that is saved again keeps them.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,bank_version,bank_version.number,bank_login,bank_login.number," +
            "acc_no,acc_no.number,trans_date,status,redo,upload_flag,custom_id,batch_no,receipt_num,detail_num,match_num," +
            "upload_num,exp_msg,complete_time,createtime,modifytime";

    /**
     * Both bounds are inclusive, so equal start and end dates select a single day.
     */
    public DynamicObject[] findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        QFilter filter = QFilter.of("acc_no.number=? and bank_version.number=? and trans_date>=? and trans_date<=?",
                accNo, bankVersionID, startDate, endDate);
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * The primitive id is boxed and passed on, so it can never be null here.
     */
    public DynamicObject findById(long id) {
        return selectById(id);
    }

    /**
     * Loads one task by its primary key; loadSingle gives null when no row has this id.
     */
    public DynamicObject selectById(Long id) {
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(TASK_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Returns every task of the bank version on one transaction day for the tenant, across all
     * accounts and logins.
     */
    public DynamicObject[] findByBankVersionIDAndTransDateAndCustomId(String bankVersionID, LocalDate transDate, String customId) {
        QFilter filter = QFilter.of("bank_version.number=? and trans_date=? and custom_id=?", bankVersionID, transDate, customId);
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * The two filters are passed as an array and must both hold: account and tenant match, and the
     * status is one of the listed values.
     */
    public DynamicObject[] findByAccNoAndCoustomIdAndStatusList(String accNo, String customId, List<Integer> statusList) {
        QFilter filter = QFilter.of("acc_no.number=? and custom_id=?", accNo, customId);
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, statusIn(statusList)});
    }

    /**
     * The day matched is the transDate argument; nothing here reads the current date.
     */
    public DynamicObject[] findTodayByCoustomIdAndStatusListAndBankVersionAndTransDate(String customId, List<Integer> statusList, String bankVersionId, LocalDate transDate) {
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date=?", customId, bankVersionId, transDate);
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, statusIn(statusList)});
    }

    /**
     * Works like the lookup above but over every transaction date.
     */
    public DynamicObject[] findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusList, String bankVersionId) {
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=?", customId, bankVersionId);
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, statusIn(statusList)});
    }

    /**
     * Narrows the same-day lookup to one bank login, matched by its number.
     */
    public DynamicObject[] findTodayByCoustomIdAndStatusListAndBankVersionAndTransDateAndBankLogin(String customId, List<Integer> statusList, String bankVersionId, LocalDate transDate, String bankLogin) {
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date=? and bank_login.number=?",
                customId, bankVersionId, transDate, bankLogin);
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, statusIn(statusList)});
    }

    public DynamicObject[] findByStatus(Integer status) {
        // The single status is compared as text; for 2 the filter is status = "2".
        QFilter filter = new QFilter("status", "=", String.valueOf(status));
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Finished tasks of the account in the date range (both ends included) whose files are not
     * all uploaded yet.
     */
    public DynamicObject[] findUnUploadCompleteTaskByAccNoAndCustomId(String customId, String accNo, LocalDate startDate, LocalDate endDate) {
        // FINISH is compared as the text of its id, matching how status is stored.
        QFilter filter = QFilter.of("custom_id=? and acc_no.number=? and status=? and trans_date>=? and trans_date<=?",
                customId, accNo, String.valueOf(TaskStatusEnum.FINISH.getId()), startDate, endDate);
        // Any upload flag value other than UPLOAD_SUCCESS passes this filter.
        QFilter uploadFilter = new QFilter("upload_flag", "not in",
                Collections.singletonList(String.valueOf(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId())));
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, uploadFilter});
    }

    /**
     * Finished tasks of the tenant's bank version in the date range (both ends included) whose
     * upload is still to do: upload flag UN_UPLOAD or UPLOAD_PROCESSING.
     */
    public DynamicObject[] findUnUploadFinishTaskByCustomIdAndBankVersion(String customId, String bankVersionId, LocalDate startDate, LocalDate endDate) {
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and status=? and trans_date>=? and trans_date<=?",
                customId, bankVersionId, String.valueOf(TaskStatusEnum.FINISH.getId()), startDate, endDate);
        // Unlike the not-in filter above, only the two listed flags pass, so any other flag value
        // is excluded.
        QFilter uploadFilter = new QFilter("upload_flag", "in", Arrays.asList(String.valueOf(UploadTaskStatusEnum.UN_UPLOAD.getId()),
                String.valueOf(UploadTaskStatusEnum.UPLOAD_PROCESSING.getId())));
        return BusinessDataServiceHelper.load(TASK_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, uploadFilter});
    }

    public DynamicObject save(DynamicObject dynamicObject) {
        // The single object is wrapped in an array for the batch save, and the first element of
        // the result goes back to the caller.
        DynamicObject[] saved = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return saved[0];
    }

    public void update(DynamicObject dynamicObject) {
        // Writes back changes to a row that already exists, such as one loaded through the finders
        // above.
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * Trans dates of the existing tasks of one account and bank version in the range, both ends
     * included.
     */
    public DynamicObjectCollection selectByBankVersionAndAccnoAndTransDateBetween(String bankVersion, String accNo, Date startDate, Date endDate) {
        // Takes java.util.Date bounds, unlike the LocalDate finders.
        QFilter filter = QFilter.of("bank_version.number=? and acc_no.number=? and trans_date>=? and trans_date<=?",
                bankVersion, accNo, startDate, endDate);
        // QueryServiceHelper returns plain rows that hold just id and trans_date.
        return QueryServiceHelper.query(TASK_ENTITY, "id,trans_date", filter.toArray());
    }

    private QFilter statusIn(List<Integer> statusList) {
        // Each status becomes its text so it matches the text column; [1, 3] becomes status in
        // ("1", "3").
        List<String> statuses = statusList.stream().map(String::valueOf).collect(Collectors.toList());
        return new QFilter("status", "in", statuses);
    }
}
