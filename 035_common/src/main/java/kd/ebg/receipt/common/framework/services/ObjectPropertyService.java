package kd.ebg.receipt.common.framework.services;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

import org.springframework.stereotype.Service;

/**
 * Reads the property values the tenant stored (entity aqap_object_properties: attr_key,
 * attr_value, object_id, object_name "receipt", custom_id). object_id is the id of the property
 * config (for example a bank version id), or the account number for account-level items.
 */
@Service
public class ObjectPropertyService {

    private static final String OBJECT_PROPERTIES_ENTITY = "aqap_object_properties";

    private static final String OBJECT_NAME = "receipt";

    /**
     * The current tenant's stored value of the property, or null when none is stored.
     */
    public String getPropertyValue(String objectId, String attrKey) {
        QFilter filter = QFilter.of("object_id=? and attr_key=? and object_name=? and custom_id=?",
                objectId, attrKey, OBJECT_NAME, RequestContext.get().getTenantId());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(OBJECT_PROPERTIES_ENTITY, "id,attr_key,attr_value", filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return null;
        }
        return dynamicObjects[0].getString("attr_value");
    }

    /**
     * The date before which transaction details of the bank version are not queried
     * (detail_search_date), or null when none is set.
     */
    public String getBankSearchDetailDate(String bankVersionID) {
        return BankPropertyConfig.DETAIL_SEARCH_DATE.getCurrentValueWithObjectID(bankVersionID);
    }

    /**
     * "true" when the account is new and its history may be queried (accno_search_limit).
     */
    public String getAccnoSearchLimit(String accNo) {
        return BankPropertyConfig.getAccnoSearchLimit(accNo);
    }
}
