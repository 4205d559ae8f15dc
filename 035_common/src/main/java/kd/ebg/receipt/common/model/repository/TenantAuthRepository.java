/*
 * Loads tenant credential rows, either every row or those of one tenant. Both paths copy each row
 * into a new TenantAuth through one shared mapping method.
 */
package kd.ebg.receipt.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.TenantAuth;

import org.springframework.stereotype.Component;

/**
 * Reads the tenants' CA credentials (entity receipt_tenant_auth: custom_id, public_key (base64),
 * expire_time, common_name, organization).
 */
@Component
public class TenantAuthRepository {

    private static final String TENANT_AUTH_ENTITY = "receipt_tenant_auth";

    private static final String SELECT_ALL_PROPERTIES = "id,custom_id,public_key,expire_time,common_name,organization";

    /**
     * Every credential of every tenant.
     */
    public List<TenantAuth> findAll() {
        // An empty QFilter array applies no condition, so this reads every row of the entity.
        return toTenantAuths(BusinessDataServiceHelper.load(TENANT_AUTH_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[0]));
    }

    /**
     * The filter can match several rows, so the result is a list; a tenant with no rows gives an
     * empty list.
     */
    public List<TenantAuth> findByCustomID(String customId) {
        QFilter filter = QFilter.of("custom_id=?", customId);
        return toTenantAuths(BusinessDataServiceHelper.load(TENANT_AUTH_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    private List<TenantAuth> toTenantAuths(DynamicObject[] dynamicObjects) {
        List<TenantAuth> tenantAuths = new ArrayList<>(4);
        // A null array from the load becomes an empty list, so neither public method returns null.
        if (dynamicObjects == null) {
            return tenantAuths;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            TenantAuth tenantAuth = new TenantAuth();
            tenantAuth.setCustomId(dynamicObject.getString("custom_id"));
            // public_key is copied as text; nothing here decodes it.
            tenantAuth.setPublicKey(dynamicObject.getString("public_key"));
            // expire_time is read as a Date and converted with LocalDateUtil.date2LocalDateTime
            // before it is set.
            tenantAuth.setExpireTime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("expire_time")));
            tenantAuth.setCommonName(dynamicObject.getString("common_name"));
            tenantAuth.setOrganization(dynamicObject.getString("organization"));
            tenantAuths.add(tenantAuth);
        }
        return tenantAuths;
    }
}
