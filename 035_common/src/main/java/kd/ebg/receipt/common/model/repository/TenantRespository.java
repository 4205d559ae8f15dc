/*
 * Looks up one receipt_tenant row by its custom id and copies its custom id, name and business
 * system into a new Tenants object, or returns null when no row matches.
 */
package kd.ebg.receipt.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.model.Tenants;

import org.springframework.stereotype.Component;

/**
 * Reads the tenants (entity receipt_tenant: custom_id, name, biz_system).
 */
@Component
public class TenantRespository {

    private static final String TENANT_ENTITY = "receipt_tenant";

    private static final String SELECT_ALL_PROPERTIES = "id,custom_id,name,biz_system";

    /**
     * The tenant with this custom id, or null when there is none.
     */
    public Tenants findByCustomNo(String customNo) {
        QFilter filter = QFilter.of("custom_id=?", customNo);
        // loadSingle with the bound custom_id filter yields the matching row or null, and the null
        // case becomes the method's null result below.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(TENANT_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObject == null) {
            return null;
        }
        // Only three columns are carried over; the id column is read but not copied into the
        // result.
        Tenants tenants = new Tenants();
        tenants.setCustomNo(dynamicObject.getString("custom_id"));
        tenants.setName(dynamicObject.getString("name"));
        tenants.setBizSystem(dynamicObject.getString("biz_system"));
        return tenants;
    }
}
