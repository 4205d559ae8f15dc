/*
 * Checks how EBConfigBuilder fills config objects from receipt_ebconfig rows, which are keyed by
 * tenant (custom_id), bank version, bank login and config_id. For ReceiptSystemProperties it also
 * reads aqap_object_properties rows saved for the business-settings screen. Each test binds a
 * fresh random tenant into RequestContext before it runs and unbinds it afterwards, and rows saved
 * under other tenants never show up in the results. The two helpers at the end each write one row.
 * The tests then assert either the stored values or the defaults the config classes return when no
 * row applies.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.framework.receipt.bank.BankBusinessProperties;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * EBConfigBuilder fills config classes from the settings stored in receipt_ebconfig (system settings
 * also from the business-settings screen's store), falling back to the marks' default values. Each test works under its own tenant, so the shared in-memory database
 * needs no cleaning.
 */
public class EBConfigBuilderTest {

    /**
     * T plus twelve hex digits taken from a UUID, so no two tests share rows.
     */
    private String tenant;

    @BeforeEach
    public void bindTenant() {
        tenant = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // The builder gets its tenant from this context, as the rows saved for the other tenant
        // below show by not leaking in.
        RequestContext.set(new RequestContext(tenant, "acct1", "user1"));
    }

    @AfterEach
    public void unbindTenant() {
        // Unbinding keeps a later test on the same thread from reading under this tenant.
        RequestContext.set(null);
    }

    @Test
    public void bankFtpPropertiesFromStoredLoginSettings() {
        // Every row here is for XMB_DC and login L1. buildConfig is given only the login id L1,
        // yet it finds them without being told the bank version.
        save(tenant, "XMB_DC", "L1", "receipt_achieve_way", "远程SFTP获取");
        save(tenant, "XMB_DC", "L1", "front_proxy_ip", "127.0.0.1");
        // Ports are stored as text and come back as Integer, as the asserts on 9000 and 2222 show.
        save(tenant, "XMB_DC", "L1", "front_proxy_port", "9000");
        save(tenant, "XMB_DC", "L1", "bank_ftp_port", "2222");
        save(tenant, "XMB_DC", "L1", "ftp_user_name", "sftpuser");
        // an empty stored value counts as unset
        save(tenant, "XMB_DC", "L1", "front_proxy_protocol", "");
        // another login and another tenant do not leak in
        save(tenant, "XMB_DC", "L2", "front_proxy_ip", "127.0.0.2");
        // Same bank version and login but another tenant, so only the tenant keeps this user name
        // out of the result.
        save("other" + tenant, "XMB_DC", "L1", "ftp_user_name", "someoneelse");

        BankFtpProperties config = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, "L1");

        assertEquals("远程SFTP获取", config.getReceiptAchieveWay());
        assertEquals("127.0.0.1", config.getFrontProxyIP());
        assertEquals(Integer.valueOf(9000), config.getFrontProxyPort());
        assertEquals(Integer.valueOf(2222), config.getBankFtpPort());
        assertEquals("sftpuser", config.getUserName());
        // The stored empty protocol falls back to http, the same value returned when no row exists
        // at all.
        assertEquals("http", config.getFrontProxyProtocol());
        // No row exists for this key, so the field default applies. A string field without a
        // default comes back as an empty string, as bankFtpIP shows, while an unset Integer comes
        // back null in the next test.
        assertEquals("否", config.getIsSupportTodayReceipt());
        assertEquals("", config.getBankFtpIP());
    }

    @Test
    public void bankFtpPropertiesDefaultsWithoutRows() {
        // A login with no rows gets every field's default: strings empty or set to their defaults,
        // and Integer ports null.
        BankFtpProperties config = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, "NO_SUCH_LOGIN");

        assertEquals("前置机代理获取", config.getReceiptAchieveWay());
        assertEquals("", config.getFrontProxyIP());
        assertNull(config.getFrontProxyPort());
        assertNull(config.getBankFtpPort());
        assertEquals("http", config.getFrontProxyProtocol());
        assertEquals("否", config.getIsSupportBatchPushReceipt());
    }

    @Test
    public void bankLoginPropertiesFromStoredLoginSettings() {
        save(tenant, "CZCCB_DC", "L9", "ip", "127.0.0.1");
        save(tenant, "CZCCB_DC", "L9", "exchangePort", "7001");

        BankLoginProperties config = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, "L9");
        assertEquals("127.0.0.1", config.getIp());
        // The text 7001 fills an int field. With no row, as for L10 below, the int stays 0 and ip
        // is empty.
        assertEquals(7001, config.getPort());

        BankLoginProperties unset = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, "L10");
        assertEquals("", unset.getIp());
        assertEquals(0, unset.getPort());
    }

    @Test
    public void receiptSystemPropertiesFromStoredSystemSettings() {
        // System settings use bank version ReceiptSystem and an empty login.
        save(tenant, "ReceiptSystem", "", "upload_period", "30");
        save(tenant, "ReceiptSystem", "", "cosmic_app_id", "app-1");
        // connect_monitor_time is read into an Integer, so 90000 comes back as
        // Integer.valueOf(90000).
        save(tenant, "ReceiptSystem", "", "connect_monitor_time", "90000");
        // a field without a name() is keyed by the field name
        save(tenant, "ReceiptSystem", "", "appTokenUrlCangqiong", "/open/appToken");
        // a login's setting is not a system setting
        save(tenant, "ReceiptSystem", "L1", "retryingDay", "9");
        // the business-settings screen's store wins over receipt_ebconfig; its empty values count as unset
        save(tenant, "ReceiptSystem", "", "create_task_period", "2");
        // create_task_period is 2 in receipt_ebconfig and 3 on the screen; the build returns 3.
        saveOnScreen(tenant, "create_task_period", "3");
        // An empty screen value does not hide the receipt_ebconfig value app-1, which the build
        // still returns.
        saveOnScreen(tenant, "cosmic_app_id", "");
        // A screen row under another tenant, so receiptMobile stays empty.
        saveOnScreen("other" + tenant, "receiptMobile", "13700000000");

        // Passing L1 here does not pull in the retryingDay row saved for L1: the assert expects
        // the default 3, not 9.
        ReceiptSystemProperties config = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class, "L1");

        assertEquals(30, config.getUploadPeriod());
        assertEquals("app-1", config.getAppIdCangqiong());
        assertEquals(Integer.valueOf(90000), config.getConnect_monitor_time());
        assertEquals("/open/appToken", config.getAppTokenUrlCangqiong());
        assertEquals(3, config.getRetryingDay());
        // accessTokenUrlCangqiong has no row, so the field default is returned.
        assertEquals("/api/login.do", config.getAccessTokenUrlCangqiong());
        assertEquals(3, config.getCreateTaskPeriod());
        assertEquals("", config.getReceiptMobile());
    }

    @Test
    public void receiptSystemPropertiesDefaultsWithoutRows() {
        // The overload without a login id. With no rows, every field takes its default, for
        // example 180 for uploadPeriod and the string false for search_from_future_date.
        ReceiptSystemProperties config = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);

        assertEquals("苍穹文件服务", config.getUseFileUpload());
        assertEquals("是", config.getIsUseOpenApi());
        assertEquals(180, config.getUploadPeriod());
        assertEquals(1, config.getCreateTaskPeriod());
        assertEquals(3, config.getRetryingNum());
        assertEquals(Integer.valueOf(4), config.getDefect_monitor_day());
        assertEquals("", config.getCosmic_account_id());
        assertEquals("false", config.getSearch_from_future_date());
    }

    @Test
    public void businessConfigOfABankVersion() {
        // Business config is read by bank version. The row with an empty login is used and the row
        // for login L1 is not, so isReceiptCheck keeps its default.
        save(tenant, "XMB_DC", "", "RECEIPT_FORMAT", "XML");
        save(tenant, "XMB_DC", "L1", "IS_RECEIPT_CHECK", "否");

        BankBusinessProperties config = EBConfigBuilder.getInstance().buildBusinessConfig(BankBusinessProperties.class, "XMB_DC");

        assertEquals("XML", config.getReceiptFormat());
        assertEquals("是", config.getIsReceiptCheck());
        assertEquals("是", config.getIsMonthReconciliation());
    }

    /**
     * Writes one row with object_id common_business and object_name receipt, the values the
     * builder is shown here to read; custom_id is the tenant.
     */
    private static void saveOnScreen(String customId, String key, String value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        row.set("attr_key", key);
        row.set("attr_value", value);
        row.set("object_id", "common_business");
        row.set("object_name", "receipt");
        row.set("custom_id", customId);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Writes one receipt_ebconfig row. An empty bankLogin gives the version-wide or system row
     * that the system and business tests rely on.
     */
    private static void save(String customId, String bankVersion, String bankLogin, String configId, String value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("receipt_ebconfig");
        row.set("custom_id", customId);
        row.set("bank_version", bankVersion);
        row.set("bank_login", bankLogin);
        row.set("config_id", configId);
        row.set("config_value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
