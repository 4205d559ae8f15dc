/*
 * Loads bank version basedata through BusinessDataServiceHelper in four ways: one row by its
 * number, one row by its internal id, several rows by a list of ids, or all enabled rows. Results
 * are returned as the platform's DynamicObject records, with no mapping to a model class.
 */
package kd.ebg.receipt.common.model.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.springframework.stereotype.Component;

/**
 * Reads the bank versions (basedata aqap_bank: number = bank version id such as "XMB_DC", name,
 * enable "1"/"0").
 */
@Component
public class BankVersionRepository {

    private static final String BANK_VERSION_ENTITY = "aqap_bank";

    private static final String SELECT_ALL_PROPERTIES = "id,number,name,enable";

    /**
     * The bank version whose number is the given id; null when there is none or the id is null.
     */
    public DynamicObject loadDynamicObjectByBankVersionID(String bankVersionID) {
        if (bankVersionID == null) {
            return null;
        }
        QFilter filter = QFilter.of("number=?", bankVersionID);
        return BusinessDataServiceHelper.loadSingle(BANK_VERSION_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    /**
     * Looks up by the internal numeric id rather than by number. A null id returns null without
     * running a query.
     */
    public DynamicObject loadDynamicObjectByID(Long id) {
        if (id == null) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(BANK_VERSION_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    public DynamicObject[] loadDynamicObjectsByIDs(List<Long> ids) {
        // A null or empty list returns a new empty array without querying, so callers can loop
        // over the result without a null check.
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("id", "in", ids);
        return BusinessDataServiceHelper.load(BANK_VERSION_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }

    public DynamicObject[] loadEnableDynamicObjects() {
        // enable is compared with the text "1" rather than a boolean, matching how the flag is
        // stored.
        QFilter filter = QFilter.of("enable=?", "1");
        return BusinessDataServiceHelper.load(BANK_VERSION_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
    }
}
