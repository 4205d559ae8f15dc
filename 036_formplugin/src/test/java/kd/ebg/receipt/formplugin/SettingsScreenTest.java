/*
 * Drives three settings screens through ScreenEnv and checks both their messages and what they
 * store. The bank-login list is exercised through its bank tree: adding, and deleting logins with
 * and without accounts. The business settings form is checked for loading, field checks on save,
 * storage, secret masking and tenant scoping. The match-rule form is checked for loading the
 * common rule, saving a bank's own template and resetting it. Each test opens its screen, drives
 * it with operations, then compares the collected messages and reads the stored rows back through
 * the service helpers.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.assertNoFailure;
import static kd.ebg.receipt.formplugin.ScreenEnv.messages;
import static kd.ebg.receipt.formplugin.ScreenEnv.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.HostDatabase;
import kd.bos.host.HostScreen;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.formplugin.plugin.match.MatchRuleBillPlugin;
import kd.ebg.receipt.formplugin.plugin.paramsconfig.ReceiptBankLoginListPlugin;
import kd.ebg.receipt.formplugin.plugin.paramsconfig.ReceiptBusinessConfigFormPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings screens: the bank-login list with its tree of banks, the business settings and the
 * match-rule form.
 */
public class SettingsScreenTest {

    /**
     * Prepares the shared screen environment once, before any test of the class opens a screen.
     */
    @BeforeAll
    public static void init() throws Exception {
        ScreenEnv.init();
    }

    /**
     * A new without a chosen bank node is refused with a tip. A new after focusing the XMB_DC tree
     * node goes through. Deleting two selected rows removes only the login that has no bank
     * accounts.
     */
    @Test
    public void bankLoginListByBankAddsUnderABankAndDeletesLoginsWithoutAccounts() throws Exception {
        HostScreen screen = open(ReceiptBankLoginListPlugin.class, "receipt_bank_login");
        screen.list(20);
        // No tree node is focused yet, so this new gives the first expected tip instead of adding
        // a login.
        screen.operation("new");
        screen.focus("treeview", "XMB_DC");
        screen.operation("new");
        // The list is loaded again so that the selections below pick rows of a fresh page.
        screen.list(20);
        screen.select("#0");
        screen.select("#2");
        // One selected login still has accounts and is kept with a failure tip naming it, the
        // other is deleted, and the last page then holds three rows.
        screen.operation("delete");
        assertNoFailure(screen);
        assertEquals(3, screen.getLastPage().size());
        assertEquals(Arrays.asList("tip: 请在左侧选择对应的银行节点", "tip: 删除前置机XMB_LOGIN_1失败，请先删除关联的银行账号！"),
                messages(screen));
        // XMB_LOGIN_1 survives because of its linked accounts, while XMB_LOGIN_3 is no longer in
        // the store.
        assertNotNull(BusinessDataServiceHelper.loadSingle("receipt_bank_login", "id", new QFilter("number", "=", "XMB_LOGIN_1").toArray()));
        assertNull(BusinessDataServiceHelper.loadSingle("receipt_bank_login", "id", new QFilter("number", "=", "XMB_LOGIN_3").toArray()));
    }

    /**
     * Covers the business settings form: its panels, the values it loads, the checks on save, the
     * stored phone, the masked secret on reopen, and that a save leaves other tenants' rows alone.
     */
    @Test
    public void businessSettingsShowTheirPanelsCheckAndSave() throws Exception {
        HostScreen screen = open(ReceiptBusinessConfigFormPlugin.class, "receipt_bank_business");
        Container panel = screen.getView().getControl("conentpanel");
        // The content panel carries three added controls as soon as the form opens.
        assertEquals(3, panel.getAddedControls().size());
        assertEquals("1", screen.getView().getModel().getValue("create_task_period"));
        // base.sql's open-API settings, as the jobs read them
        assertEquals(AttachServiceUtil.getAppTokenUrlCangqiong(), screen.getView().getModel().getValue("cosmic_api_url") + "/api/getAppToken.do");
        assertEquals("demo_app", screen.getView().getModel().getValue("cosmic_app_id"));
        // The second number of the semicolon-separated list is too short, so this save is refused
        // with an error naming number 2.
        screen.set("receiptmobile", -1, "13800000000;1380000");
        screen.itemClick("bar_save_true");
        screen.set("receiptmobile", -1, "13800000000");
        // 91 is outside the accepted 1 to 90 days, which gives the tip; setting it back to 1 lets
        // the third save succeed.
        screen.set("create_task_period", -1, "91");
        screen.itemClick("bar_save_true");
        screen.set("create_task_period", -1, "1");
        screen.itemClick("bar_save_true");
        // The connection test button adds the last, success message.
        screen.itemClick("baritemap");
        assertNoFailure(screen);
        assertEquals(Arrays.asList("error: 第2个手机号不正确，请录入正确的手机号",
                "tip: 自动创建回单任务天数必须填写大于0并且小于等于90的正整数", "success: 保存成功", "success: 测试连接成功！"),
                messages(screen));
        // The saved phone is read back from the property table by object id, object name and key.
        DynamicObjectCollection stored = QueryServiceHelper.query("aqap_object_properties", "attr_key, attr_value",
                QFilter.of("object_id=? and object_name=? and attr_key=?", "common_business", "receipt", "receiptMobile").toArray());
        assertEquals("13800000000", stored.get(0).getString("attr_value"));

        HostScreen again = open(ReceiptBusinessConfigFormPlugin.class, "receipt_bank_business");
        assertEquals("13800000000", again.getView().getModel().getValue("receiptmobile"));
        // On reopen the secret shows as six asterisks, while its real value stays in the page
        // cache under the field name prefixed with password_.
        assertEquals("******", again.getView().getModel().getValue("cosmic_app_securet"));
        assertEquals("demo_secret", again.getView().getPageCache().get("password_cosmic_app_securet"));

        // saving replaces this tenant's rows only
        HostDatabase.execute("INSERT INTO t_aqap_object_properties (fid, fobject_id, fobject_name, fattr_key, fattr_value, fcustom_id) VALUES (?, ?, ?, ?, ?, ?)",
                Arrays.<Object>asList(HostDatabase.newId(), "common_business", "receipt", "receiptMobile", "13900000000", "other_tenant"));
        // After this save the row inserted for other_tenant is still found by its custom_id,
        // exactly once.
        again.itemClick("bar_save_true");
        assertEquals(1, QueryServiceHelper.query("aqap_object_properties", "attr_value",
                QFilter.of("attr_key=? and custom_id=?", "receiptMobile", "other_tenant").toArray()).size());
    }

    /**
     * Selects XMB_DC, adds a bank field on the define template, saves, then reopens to be refused
     * deleting a common field and to reset the bank's rule.
     */
    @Test
    public void matchRuleLoadsTheCommonRuleSavesABanksOwnAndResetsIt() throws Exception {
        HostScreen screen = open(MatchRuleBillPlugin.class, "receipt_match_rule");
        screen.change("bank_list", -1, screen.value("bank_list", "XMB_DC"));
        // Before any bank rule exists the bank shows the common rule, whose six fields are joined
        // by dashes with one entry row each.
        assertEquals("accNo-oppAccNo-transDate-amount-cdFlag-receiptNo", screen.getView().getModel().getValue("receipt_rule"));
        assertEquals(6, screen.getView().getModel().getEntryRowCount("match_tree_entity"));
        // Row index 6 is the seventh row, the first after the six common fields.
        screen.change("template_combo", -1, "define");
        screen.set("define_param", 6, "summary");
        screen.set("receipt_param", 6, "memo");
        screen.set("detail_param", 6, "explain");
        screen.operation("savematchrule");
        // amount is already a common field, so the second save fails with a duplicate-field error
        // and the stored rule keeps only summary added.
        screen.set("define_param", 7, "amount");
        screen.set("receipt_param", 7, "x");
        screen.set("detail_param", 7, "y");
        screen.operation("savematchrule");
        assertNoFailure(screen);
        assertEquals(Arrays.asList("success: 保存成功", "error: 更新失败，匹配字段amount重复"), messages(screen));
        // The define rule of XMB_DC is the common six fields followed by summary, and its
        // parameter row links to the rule through ref_id.
        DynamicObject rule = BusinessDataServiceHelper.loadSingle("receipt_bd_match_rule", "id,match_rule",
                QFilter.of("bank_version=? and number=?", "XMB_DC", "define").toArray());
        assertEquals("accNo-oppAccNo-transDate-amount-cdFlag-receiptNo-summary", rule.getString("match_rule"));
        DynamicObject param = BusinessDataServiceHelper.loadSingle("receipt_bd_match_param", "number,receipt_param,detail_param",
                QFilter.of("ref_id=?", rule.getString("id")).toArray());
        assertEquals(Arrays.asList("summary", "memo", "explain"),
                Arrays.asList(param.getString("number"), param.getString("receipt_param"), param.getString("detail_param")));

        HostScreen reopened = open(MatchRuleBillPlugin.class, "receipt_match_rule");
        reopened.change("bank_list", -1, reopened.value("bank_list", "XMB_DC"));
        // Reopening picks the saved define template and shows the added row with its receipt field
        // memo.
        assertEquals("define", reopened.getView().getModel().getValue("template_combo"));
        List<DynamicObject> rows = reopened.getView().getModel().getEntryEntity("match_tree_entity");
        assertEquals("memo", rows.get(6).getString("receipt_param"));
        // Row 0 holds accNo, a common template field, so its deletion is refused; remove then
        // resets the bank to the common rule.
        reopened.select("0");
        reopened.operation("deleteentry");
        reopened.operation("remove");
        assertEquals(Arrays.asList("error: 删除失败，匹配字段accNo为通用模板字段，不允许删除", "success: 重置成功"), messages(reopened));
        // The reset deletes both the define rule and its parameter rows.
        assertNull(BusinessDataServiceHelper.loadSingle("receipt_bd_match_rule", "id",
                QFilter.of("bank_version=? and number=?", "XMB_DC", "define").toArray()));
        assertTrue(QueryServiceHelper.query("receipt_bd_match_param", "id", QFilter.of("ref_id=?", rule.getString("id")).toArray()).isEmpty());
        EntryGrid grid = reopened.getView().getControl("match_tree_entity");
        // After the reset the six common rows 0 to 5 are locked in the grid.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5).toString(), grid.getLockedRows().toString());
    }
}
