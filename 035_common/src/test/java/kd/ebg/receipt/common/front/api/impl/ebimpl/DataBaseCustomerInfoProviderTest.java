/*
 * Checks that DataBaseCustomerInfoProvider.getCustomerInfoByID throws SecurityUnhandleException
 * both for a tenant with no receipt_tenant_auth row and for a tenant whose expire_time has passed,
 * telling the two cases apart by message text. Each test makes its own random tenant id, so rows
 * left in the shared database by other runs cannot match.
 */
package kd.ebg.receipt.common.front.api.impl.ebimpl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.security.exception.SecurityUnhandleException;

import org.junit.jupiter.api.Test;

/**
 * The customer CA check refuses a tenant that has no certificate row and one whose row has
 * expired. No test here stores an unexpired certificate.
 */
public class DataBaseCustomerInfoProviderTest {

    private final DataBaseCustomerInfoProvider provider = new DataBaseCustomerInfoProvider();

    @Test
    public void refusesTenantWithoutCertificate() {
        // T plus twelve hex digits taken from a UUID; no row is saved for this tenant.
        String tenant = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

        SecurityUnhandleException e = assertThrows(SecurityUnhandleException.class, () -> provider.getCustomerInfoByID(tenant));
        assertTrue(e.getMessage().contains("不存在"), e.getMessage());
    }

    @Test
    public void refusesTenantWithExpiredCertificate() {
        String tenant = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        DynamicObject auth = BusinessDataServiceHelper.newDynamicObject("receipt_tenant_auth");
        auth.set("custom_id", tenant);
        // Valid Base64 that is not a real key; the message asserted below is still the expiry one.
        auth.set("public_key", Base64.getEncoder().encodeToString("not a real key".getBytes()));
        // expired one day ago
        auth.set("expire_time", new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        auth.set("common_name", tenant);
        auth.set("organization", "test");
        SaveServiceHelper.save(new DynamicObject[]{auth});

        SecurityUnhandleException e = assertThrows(SecurityUnhandleException.class, () -> provider.getCustomerInfoByID(tenant));
        assertTrue(e.getMessage().contains("已过期"), e.getMessage());
    }
}
