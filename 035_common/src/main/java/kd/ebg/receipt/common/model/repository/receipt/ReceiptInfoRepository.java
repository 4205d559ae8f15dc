/*
 * Loads, creates and saves the per-day statistics rows of receipt_info as raw DynamicObjects. A
 * row can be found by id or by tenant, day and bank version. newDynamicObject gives an unsaved row
 * that save stores, while update writes back a row that already exists.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * Reads and writes the daily receipt statistics (entity receipt_info: one row per tenant, bank
 * version and transaction date).
 */
@Component
public class ReceiptInfoRepository {

    private static final String RECEIPT_INFO_ENTITY = "receipt_info";

    /**
     * The bank version's name is loaded as well as its number.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,bank_version,bank_version.number,bank_version.name,trans_date," +
            "batch_no,receipt_acnt_num,task_num,file_num,completed_flag,custom_id,createtime,modifytime";

    public DynamicObject findOneById(Long id) {
        // A null id returns null without a query.
        if (id == null) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(RECEIPT_INFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * The statistics row of the tenant, date and bank version, or null when there is none.
     */
    public DynamicObject findByCustomIdAndTransDateAndBankVersionId(String customId, LocalDate transDate, String bankVersionId) {
        // Matches the bank version by its number, and the date binds as a LocalDate.
        QFilter filter = QFilter.of("custom_id=? and trans_date=? and bank_version.number=?", customId, transDate, bankVersionId);
        return BusinessDataServiceHelper.loadSingle(RECEIPT_INFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * The new object is not stored until it is passed to save.
     */
    public DynamicObject newDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(RECEIPT_INFO_ENTITY);
    }

    public DynamicObject save(DynamicObject dynamicObject) {
        // The saved object returned is the first element of the batch result.
        DynamicObject[] saved = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return saved[0];
    }

    public void update(DynamicObject dynamicObject) {
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }
}
