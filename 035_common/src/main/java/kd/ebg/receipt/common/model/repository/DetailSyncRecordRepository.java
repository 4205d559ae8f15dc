/*
 * Loads one tenant's detail sync records for one account within a date range. Each platform row is
 * copied into a new DetailSyncRecord, and the records come back in a list.
 */
package kd.ebg.receipt.common.model.repository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.DetailSyncRecord;

import org.springframework.stereotype.Component;

/**
 * Reads the records of transaction-detail pulls (entity receipt_detail_sync_record: custom_id,
 * acc_no (text), sync_date).
 */
@Component
public class DetailSyncRecordRepository {

    private static final String SYNC_RECORD_ENTITY = "receipt_detail_sync_record";

    private static final String SELECT_ALL_PROPERTIES = "id,custom_id,acc_no,sync_date";

    /**
     * Records of the tenant's account with a sync date in the range, both ends included.
     */
    public List<DetailSyncRecord> findByCustomIDAndAccNoAndSyncDateBetween(String customId, String accNo, LocalDate startDate, LocalDate endDate) {
        // When startDate equals endDate, the filter selects that one day. When startDate is after
        // endDate, no row can satisfy both bounds, so the list comes back empty.
        QFilter filter = QFilter.of("custom_id=? and acc_no=? and sync_date>=? and sync_date<=?", customId, accNo, startDate, endDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(SYNC_RECORD_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        // 4 is only the starting capacity; the list grows to hold every loaded row. Zero rows give
        // an empty list, not null.
        List<DetailSyncRecord> records = new ArrayList<>(4);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DetailSyncRecord record = new DetailSyncRecord();
            record.setId(dynamicObject.getLong("id"));
            record.setCustomId(dynamicObject.getString("custom_id"));
            record.setAccNo(dynamicObject.getString("acc_no"));
            // sync_date is read as a Date and passed through LocalDateUtil.date2LocalDate before
            // it is stored on the record.
            record.setSyncDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("sync_date")));
            records.add(record);
        }
        return records;
    }
}
