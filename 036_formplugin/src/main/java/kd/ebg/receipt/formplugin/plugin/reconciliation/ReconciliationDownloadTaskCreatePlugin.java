/*
 * Backs a form where the user picks a bank version, optionally a bank login and an account, plus a
 * start and end date, and then submits to create reconciliation download tasks. The picker filters
 * form a chain: the login list depends on the chosen version, and the account list depends on the
 * version and login. Changing an upper field clears the fields below it. On "submit_task" the end
 * date is checked against the future-date setting and matching receipt accounts are resolved.
 * Tasks are then built per account where the login's reconciliation config allows it, and saved as
 * one batch. A page cache flag set after saving tells the close handler to report success to the
 * parent page.
 */
package kd.ebg.receipt.formplugin.plugin.reconciliation;

import com.google.common.collect.Maps;
import com.kingdee.bos.qing.util.CollectionUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.receipt.formplugin.service.CommonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

/***
 * 对账单下载任务-手动新建
 *
 */
public class ReconciliationDownloadTaskCreatePlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, BeforeQuickAddNewListener {


    /**
     * Field keys that the cascade, the pickers and the submit logic read from the data entity.
     */
    private static final String FIELD_KEY_BANK_VERSION = "bank_version";
    private static final String FIELD_KEY_BANK_LOGIN = "bank_login";
    private static final String FIELD_KEY_BANK_ACNT = "acc_no";
    /**
     * Form opened in place of the platform's quick add on the bank login field.
     */
    private static final String ENTITY_KEY_BANK_LOGIN = "aqap_bank_login";

    private EbcBankAcntRepository ebcBankAcntRepository =
            SpringContextUtil.getBean(EbcBankAcntRepository.class);

    private ReconciliationDownloadTaskService reconciliationDownloadTaskService =
            SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);

    private CommonService commonService =
            SpringContextUtil.getBean(CommonService.class);


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Clearing dependent fields keeps the cascade consistent. A new version invalidates both
        // the login and the account, while a new login invalidates only the account.
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(FIELD_KEY_BANK_VERSION, fieldKey)) {
            IDataModel model = this.getModel();
            model.setValue(FIELD_KEY_BANK_LOGIN, null);
            model.setValue(FIELD_KEY_BANK_ACNT, null);
        } else if (StringUtils.equals(FIELD_KEY_BANK_LOGIN, fieldKey)) {
            IDataModel model = this.getModel();
            model.setValue(FIELD_KEY_BANK_ACNT, null);
        }
    }


    @Override
    public void registerListener(EventObject e) {
        // Listeners are attached only to controls that exist on the form, so a layout without one
        // of these fields still loads. Quick add is intercepted only on the login field.
        super.registerListener(e);
        // add the listner to beforeF7Selct
        BasedataEdit bankLoginFieldEdit = this.getView().getControl(FIELD_KEY_BANK_LOGIN);
        if (bankLoginFieldEdit != null) {
            bankLoginFieldEdit.addBeforeF7SelectListener(this);
            bankLoginFieldEdit.addBeforeQuickAddNewListener(this);
        }

        BasedataEdit acntFieldEdit = this.getView().getControl(FIELD_KEY_BANK_ACNT);
        if (acntFieldEdit != null) {
            acntFieldEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit bankVersionFieldEdit = this.getView().getControl(FIELD_KEY_BANK_VERSION);
        if (bankVersionFieldEdit != null) {
            bankVersionFieldEdit.addBeforeF7SelectListener(this);
        }

        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();

        if (FIELD_KEY_BANK_VERSION.equals(fieldKey)) {
            // The version picker lists only versions that support reconciliation, are enabled and
            // have status "C". These filters replace the picker's list filters.
            List<String> bankVersionIDList = commonService.getReconciliationBankVersionIdList();
            List<QFilter> qFilters = new ArrayList<>(16);
            qFilters.add(new QFilter("number", "in", bankVersionIDList));
            qFilters.add(QFilter.of("enable=? and status=?", new Object[]{"1", "C"}));
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setQFilters(qFilters);
        }

        // 修改银企联账号的过滤条件
        if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_LOGIN)) {
            IDataModel model = this.getModel();
            // If no version is chosen, no filter is set and the login picker opens with its
            // default list.
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            if (StringUtils.isNotBlank(bankVersion)) {
                model.getDataEntityType().getName();
                // Limits the login picker to enabled logins whose group is the chosen version.
                QFilter qFilter = QFilter.of("group.number=? and enable=?", new Object[]{bankVersion, "1"});
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_ACNT)) {
            IDataModel model = this.getModel();
            // The account filter applies only once a version is chosen. Example: with version V
            // and login L, the picker shows accounts in group V, under login L, with has_receipt 1
            // and enabled 1. With the login blank, it shows every enabled receipt account in V.
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            String bankLogin = (String) model.getDataEntity().get("bank_login.number");
            if (StringUtils.isNotBlank(bankVersion)) {
                model.getDataEntityType().getName();
                List<QFilter> qFilters = new ArrayList<>(16);
                QFilter qFilter = new QFilter("group.number", "=", bankVersion);
                qFilters.add(qFilter);
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
                if (StringUtils.isNotBlank(bankLogin)) {
                    QFilter qFilter2 = new QFilter("bank_login.number", "=", bankLogin);
                    qFilters.add(qFilter2);
                }
                QFilter qFilter3 = new QFilter("has_receipt", "=", "1");
                qFilters.add(qFilter3);
                QFilter qFilter4 = new QFilter("enable", "=", "1");
                qFilters.add(qFilter4);

                showParameter.getListFilterParameter().setQFilters(qFilters);
            }
        }

    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {

        // The version number may be null when none has been picked yet. It is passed on as it is.
        String bankVersion = (String) this.getModel().getDataEntity().get("bank_version.number");

        // Opens the bank login form full-size as a modal in add-new status, carrying the version
        // as "bankVersion". The event is then cancelled so that the default quick add does not
        // also open.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(ENTITY_KEY_BANK_LOGIN);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("100%");
        styleCss.setHeight("100%");
        baseShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCustomParam("bankVersion", bankVersion);
        this.getView().showForm(baseShowParameter);

        beforeQuickAddNewEvent.setCancel(true);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("submit_task", formOperate.getOperateKey())) {
            LocalDate startDate = LocalDateUtil.date2LocalDate((Date) this.getModel().getDataEntity().get("trans_start_date"));
            LocalDate endDate = LocalDateUtil.date2LocalDate((Date) this.getModel().getDataEntity().get("trans_end_date"));
            IDataModel model = this.getModel();
            String customID = RequestContext.get().getTenantId();
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            String bankLogin = (String) model.getDataEntity().get("bank_login.number");
            String accno = (String) model.getDataEntity().get("acc_no.number");
            // 设置EBContext中的customID，查询是否支持未来日期
            EBContext ebContext = EBContext.builder().customID(customID).build();
            EBContext.setContext(ebContext);
            boolean isSupportFutureDate = AttachServiceUtil.isSupportFutureDate();
            EBContext.destroy();

            // 不支持未来日期时，对账结束日期不能大于今天
            if (!isSupportFutureDate && LocalDate.now().isBefore(endDate)) {
                this.getView().showTipNotification("对账单结束日期不能大于今天！");
                args.setCancel(true);
                return;
            }

            // 不支持未来日期时，对账结束日期暂不支持当日
            if (!isSupportFutureDate && LocalDate.now().isEqual(endDate)) {
                this.getView().showTipNotification("暂不支持手动添加当日对账单任务！");
                args.setCancel(true);
                return;
            }

            // Both collections are shared across every account in this submission and handed to
            // the task service. The list gathers all built tasks for the single save at the end.
            Map<LocalDate, String> needUpdReceiptInfoMap = Maps.newHashMapWithExpectedSize(8);
            List<DynamicObject> newTaskList = new ArrayList<>(16);

            // A chosen account takes priority over the login and version fields when deciding
            // which accounts get tasks.
            if (StringUtils.isNotEmpty(accno)) {
                // 指定了银行账户,则只为指定的银行账户创建任务
                DynamicObject acnt = ebcBankAcntRepository.getAcntByAccno(accno);
                if (acnt == null) {
                    this.getView().showTipNotification("此账号不存在！");
                    args.setCancel(true);
                    return;
                }

                // 判断此账户是否支持回单
                if ("0".equals(acnt.get("has_receipt"))) {
                    this.getView().showTipNotification("此账号不是回单账号！");
                    args.setCancel(true);
                    return;
                }

                // The context carries the tenant and the version. The config is looked up by the
                // login number stored on the account, not by the login field on the form.
                EBContext context = EBContext.builder().customID(customID).bankVersionID(bankVersion).build();
                EBContext.setContext(context);
                String bankLoginId = acnt.getString("bank_login.number");
                BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
                // Tasks are built only when the login's setting equals "是" (yes). Otherwise this
                // account adds nothing and the operation continues.
                if (Objects.equals(bankBusinessProperties.getIsSupportReconciliation(), "是")) {
                    reconciliationDownloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, acnt, customID, needUpdReceiptInfoMap);

                }
                EBContext.destroy();

            } else {

                // 没有指定银行账户,则为所有满足条件的回单账户创建任务
                DynamicObject[] dynamicObjects;
                // When both a login and a version are set, the login alone selects the accounts.
                if (StringUtil.isNotNil(bankLogin)) {
                    dynamicObjects = ebcBankAcntRepository.selectByBankLoginAndHasReceipt(bankLogin, true);

                } else {
                    dynamicObjects = ebcBankAcntRepository.selectByBankVersionAndHasReceipt(bankVersion, true);
                }
                // 校验有没有查到回单账户
                if (dynamicObjects == null || dynamicObjects.length == 0) {
                    this.getView().showTipNotification("银行[" + bankVersion + "]" + "回单账号列表为空，请前往账号管理页面添加回单账号");
                    args.setCancel(true);
                    return;
                }
                for (DynamicObject accObject : dynamicObjects) {
                    // A fresh context is set and destroyed for each account, so each account's
                    // login config is built in its own context under the same tenant and version.
                    EBContext context = EBContext.builder().customID(customID).bankVersionID(bankVersion).build();
                    EBContext.setContext(context);
                    String bankLoginId = accObject.getString("bank_login.number");
                    BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
                    if (Objects.equals(bankBusinessProperties.getIsSupportReconciliation(), "是")) {
                        reconciliationDownloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, accObject, customID, needUpdReceiptInfoMap);

                    }
                    EBContext.destroy();
                }

            }
            // 把新的任务保存到数据库中
            if (CollectionUtils.isNotEmpty(newTaskList)) {
                // Saving happens only when at least one task was built, and it uses the first
                // task's entity type for the whole array. If nothing was built, the operation is
                // not cancelled but no success flag is stored.
                SaveServiceHelper.save(newTaskList.get(0).getDataEntityType(), newTaskList.toArray());

                getPageCache().put("create_task_by_hand_success", "true");
            }
        }


    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the unsaved-changes check on close. Tasks are written by submit_task, not by a
        // save of this form's data.
        e.setCheckDataChange(false);
        // The parent receives "create_success" only if a save happened on this page; closing
        // without one returns nothing.
        if ("true".equals(getPageCache().get("create_task_by_hand_success"))) {
            getView().returnDataToParent("create_success");
        }

    }
}
