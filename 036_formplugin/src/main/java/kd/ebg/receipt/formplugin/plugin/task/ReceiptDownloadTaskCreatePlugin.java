/*
 * Lets a user create receipt download tasks by hand and saves the tasks they produce. The bank
 * version, bank login and account fields form a cascade. Changing a higher field clears the fields
 * below it, and each field's lookup is narrowed by the values chosen above it. On the submit_task
 * operation the end date and account are checked, and task objects are built through
 * DownloadTaskService, saved, and then passed on to ReceiptCommonAipUtil.handleReceiptInfo. A
 * page-cache flag set on success is read when the form closes, so the parent form learns that
 * tasks were created.
 */
package kd.ebg.receipt.formplugin.plugin.task;

import com.google.common.collect.Maps;
import com.kingdee.bos.qing.util.CollectionUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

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
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.receipt.formplugin.service.CommonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

/**
 * description: 手动新增回单任务
 */
public class ReceiptDownloadTaskCreatePlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, BeforeQuickAddNewListener {
    /**
     * Field keys for the three-level cascade: the version narrows logins, and version plus login
     * narrow accounts.
     */
    private static final String FIELD_KEY_BANK_VERSION = "bank_version";
    private static final String FIELD_KEY_BANK_LOGIN = "bank_login";
    private static final String FIELD_KEY_BANK_ACNT = "acc_no";
    /**
     * Form id opened by beforeQuickAddNew in place of the standard quick-add for the login field.
     */
    private static final String ENTITY_KEY_BANK_LOGIN = "aqap_bank_login";
    private static final String ENTITY_KEY_RECEIPT_DOWNLOAD_TASK="receipt_download_task";

    private EbcBankAcntRepository ebcBankAcntRepository;
    private DownloadTaskService downloadTaskService;
    private CommonService commonService;

    /**
     * Services come from the Spring context when the plugin is built, so they are ready before any
     * form event runs.
     */
    public ReceiptDownloadTaskCreatePlugin() {
        ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        commonService = SpringContextUtil.getBean(CommonService.class);
    }

    /**
     * 如果银行版本更改了，需要手动清空银行连接和账号字段
     * 如果银行连接更改了，需要手动清空账号字段
     * @param e 触发改变的字段，e.getProperty().getName()为字段ID
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Clearing the lower fields keeps a login or account from staying selected after the value
        // it was filtered by has changed.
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
        super.registerListener(e);

        // Any control can be absent from the layout, so each one is checked for null before a
        // listener is added. Only the login field gets the quick-add listener.
        BasedataEdit bankLoginFieldEdit = (BasedataEdit) this.getView().getControl(FIELD_KEY_BANK_LOGIN);
        if (bankLoginFieldEdit != null) {
            bankLoginFieldEdit.addBeforeF7SelectListener(this);
            bankLoginFieldEdit.addBeforeQuickAddNewListener(this);
        }
        BasedataEdit acntFieldEdit = (BasedataEdit) this.getView().getControl(FIELD_KEY_BANK_ACNT);
        if (acntFieldEdit != null) {
            acntFieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit bankVersionFieldEdit = (BasedataEdit) this.getView().getControl(FIELD_KEY_BANK_VERSION);
        if (bankVersionFieldEdit != null) {
            bankVersionFieldEdit.addBeforeF7SelectListener(this);
        }
        Toolbar toolbar = (Toolbar) this.getView().getControl("tbmain");
        if(toolbar != null) {
            toolbar.addItemClickListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        // The version lookup is limited to numbers returned by commonService and to records with
        // enable 1 and status C.
        if (FIELD_KEY_BANK_VERSION.equals(fieldKey)) {
            List<String> bankVersionIDList = commonService.getImplBankVersionIdList();
            List<QFilter> qFilters = new ArrayList<QFilter>(16);
            qFilters.add(new QFilter("number", "in", bankVersionIDList));
            qFilters.add(QFilter.of("enable=? and status=?","1", "C"));
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setQFilters(qFilters);
        }

        // The login lookup shows only enabled logins whose group number equals the chosen version.
        // With no version chosen, no filter is set.
        if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_LOGIN)) {
            IDataModel model = this.getModel();
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            if (StringUtils.isNotBlank(bankVersion)) {
                model.getDataEntityType().getName();
                QFilter qFilter = QFilter.of("group.number=? and enable=?", bankVersion, "1");
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_ACNT)) {
            IDataModel model = this.getModel();
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            String bankLogin = (String) model.getDataEntity().get("bank_login.number");
            if (StringUtils.isNotBlank(bankVersion)) {
                model.getDataEntityType().getName();
                List<QFilter> qFilters = new ArrayList<QFilter>(16);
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
        // The chosen version is passed as the bankVersion custom parameter so the new-login form
        // can use it.
        String bankVersion = (String)  this.getModel().getDataEntity().get("bank_version.number");
        //新建界面
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(ENTITY_KEY_BANK_LOGIN);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        //设置大小
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("100%");
        styleCss.setHeight("100%");
        baseShowParameter.getOpenStyle().setInlineStyleCss(styleCss);

        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCustomParam("bankVersion", bankVersion);
        this.getView().showForm(baseShowParameter);
        // Cancelling the event stops the default quick-add, so only the full-size modal login form
        // opens.
        beforeQuickAddNewEvent.setCancel(true);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //提交任务前校验结束日期和回单账号，并生成回单任务
        FormOperate formOperate = (FormOperate)args.getSource();
        // Only the submit_task operation is checked and turned into tasks; other operations pass
        // through unchanged.
        if(StringUtils.equals("submit_task",formOperate.getOperateKey())){
            LocalDate startDate = LocalDateUtil.date2LocalDate((Date)this.getModel().getDataEntity().get("trans_start_date"));
            LocalDate endDate = LocalDateUtil.date2LocalDate((Date)this.getModel().getDataEntity().get("trans_end_date"));
            IDataModel model = this.getModel();
            String customID = RequestContext.get().getTenantId();
            String bankVersion = (String)model.getDataEntity().get("bank_version.number");
            String bankLogin = (String)model.getDataEntity().get("bank_login.number");
            String accno = (String)model.getDataEntity().get("acc_no.number");

            // 手动新增回单时，判断银行版是否支持当日回单，填充客户信息
            EBContext ebContext = EBContext.builder().customID(customID).build();
            EBContext.setContext(ebContext);
            boolean isSupportFutureDate=AttachServiceUtil.isSupportFutureDate();
            EBContext.destroy();

            // Date rules, for example with today as the 10th: if the bank version does not support
            // future dates, an end date of the 11th fails the first check and the 10th fails the
            // second. If it does support them, both pass. The start date is not checked here.
            if(endDate == null){
                this.getView().showTipNotification("回单结束日期不能为空！");
                args.setCancel(true);
                return;
            }
            if(!isSupportFutureDate && LocalDate.now().isBefore(endDate)){
                this.getView().showTipNotification("回单结束日期不能大于今天！");
                args.setCancel(true);
                return;
            }

            if(!isSupportFutureDate && LocalDate.now().isEqual(endDate)) {
                this.getView().showTipNotification("暂不支持手动添加当日回单任务！");
                args.setCancel(true);
                return;
            }

            // Both collections are filled by buildReceiptTaskDynamicObjects and shared across all
            // accounts. The map is keyed by date and is read after saving.
            Map<LocalDate, String> needUpdReceiptInfoMap = Maps.newHashMapWithExpectedSize(8);
            List<DynamicObject> newTaskList = new ArrayList<>(16);
            // When a specific account is chosen, it must exist and must not have has_receipt set
            // to "0" before tasks are built for it.
            if(StringUtils.isNotEmpty(accno)) {
                DynamicObject acnt = ebcBankAcntRepository.getAcntByAccno(accno);
                if(acnt == null) {
                    this.getView().showTipNotification("此账号不存在！");
                    args.setCancel(true);
                    return;
                }
                if("0".equals(acnt.get("has_receipt"))) {
                    this.getView().showTipNotification("此账号不不是回单账号！");
                    args.setCancel(true);
                    return;
                }
                downloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, acnt, customID, needUpdReceiptInfoMap);
            } else {
                // With no account chosen, tasks are built for every receipt account of the chosen
                // login or, if no login is chosen, of the whole bank version. An empty result
                // cancels the submit.
                DynamicObject[] dynamicObjects;
                if(StringUtil.isNotNil(bankLogin)) {
                    dynamicObjects = ebcBankAcntRepository.selectByBankLoginAndHasReceipt(bankLogin, true);
                } else {
                    dynamicObjects = ebcBankAcntRepository.selectByBankVersionAndHasReceipt(bankVersion, true);
                }
                if(dynamicObjects == null || dynamicObjects.length == 0) {
                    this.getView().showTipNotification("银行["+ bankVersion + "]回单账号列表为空，请前往账号管理页面添加回单账号");
                    args.setCancel(true);
                    return;
                }
                for(DynamicObject accObject : dynamicObjects) {
                    downloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersion, startDate, endDate, accObject, customID, needUpdReceiptInfoMap);
                }
            }
            // Nothing is saved when no task was built; in that case the operation is not cancelled
            // and no success flag is set.
            if(CollectionUtils.isNotEmpty(newTaskList)) {
                // All tasks are saved in one call, using the entity type of the first task.
                SaveServiceHelper.save(newTaskList.get(0).getDataEntityType(), newTaskList.toArray());
                // Each date key is passed with its map value, the tenant and the version to
                // handleReceiptInfo.
                needUpdReceiptInfoMap.keySet().forEach(key ->  ReceiptCommonAipUtil.handleReceiptInfo(customID, bankVersion, needUpdReceiptInfoMap.get(key), key, true));
                this.getPageCache().put("create_task_by_hand_success", "true");
            }
        }
    }

    /**
     * The unsaved-changes prompt is suppressed. The parent receives create_success only when tasks
     * were saved during this session.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
        if ("true".equals(this.getPageCache().get("create_task_by_hand_success"))) {
            this.getView().returnDataToParent("create_success");
        }
    }

}
