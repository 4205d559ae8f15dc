/*
 * Backs the list page of reconciliation-statement download tasks. It fills the status and
 * transaction-date filter defaults from the page's custom parameters and remembers the last
 * searched status in the page cache. It routes four list operations through beforeDoOperation:
 * open a modal create page, open a modal detail list for one task, reset failed or finished tasks,
 * and reset failed detail uploads. The three repositories are fetched from the Spring context when
 * the plugin is built and are shared by every handler. Both modal pages report back through
 * closedCallBack, which refreshes the list only when the returned data is the string
 * create_success.
 */
package kd.ebg.receipt.formplugin.plugin.reconciliation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.model.BankLogin;
import kd.ebg.receipt.common.model.BankLoginKey;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadTaskRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;

import org.springframework.util.CollectionUtils;

public class ReconciliationDownloadTaskListPlugin  extends EbgCommonFilterContainerPlugin {

    /**
     * Form id of the modal page opened by showCreateTaskPage for creating a task by hand.
     */
    private static final String ENTITY_KEY_RECONCIL_TASK_CREATE = "reconcil_task_create";

    private ReconciliationDownloadTaskRepository reconciliationDownloadTaskRepository;
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;
    private BankLoginRepository bankLoginRepository;

    /**
     * Looks up all three repositories once per plugin instance, so every handler below works
     * against the same beans.
     */
    public ReconciliationDownloadTaskListPlugin() {
        this.reconciliationDownloadTaskRepository = SpringContextUtil.getBean(ReconciliationDownloadTaskRepository.class);
        this.reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        this.bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {

        super.filterContainerSearchClick(args);

        // The base class runs first; the status value is then read from the filter parameter that
        // the search produced.
        FilterParameter filters = args.getFilterParameter();
        List<QFilter> qList = filters.getQFilters();
        String status = "";
        // Every filter is scanned, so if several properties start with status the last one wins.
        // With none, the cached value stays an empty string. The value is turned to text by
        // concatenation, so a non-string value is stored in its toString form.
        for (QFilter filter : qList) {
            if (filter.getProperty().startsWith("status")) {
                status = filter.getValue() + "";

            }
        }
        // Written under the key selectedStatus on every search click, replacing the value from the
        // previous search.
        this.getPageCache().put("selectedStatus", status);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        // When the page was opened without custom params (null or empty map), every filter column
        // keeps its own default.
        if (!CollectionUtils.isEmpty(paramMap)) {
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                String fieldName = commonFilterColumn.getFieldName();
                // A status column is only touched when the caller passed a status param; a missing
                // param leaves its default alone.
                if (fieldName.equals("status") && paramMap.get("status") != null) {
                    // The marker -1 asks for every task status except FAILED and FINISH as the
                    // default selection, so the list opens on the tasks that are still in
                    // progress.
                    if ("-1".equals(paramMap.get("status"))) {
                        // 去掉失败和完成状态，其余状态作为默认过滤值
                        List<Integer> integers = TaskStatusEnum.getIDList();
                        // An explicit iterator is needed because removing from the list inside a
                        // for-each loop would throw ConcurrentModificationException.
                        Iterator<Integer> iterator = integers.iterator();
                        while (iterator.hasNext()) {
                            int status = iterator.next();
                            if (status == TaskStatusEnum.FAILED.getId()) {
                                iterator.remove();
                            }
                            if (status == TaskStatusEnum.FINISH.getId()) {
                                iterator.remove();
                            }
                        }
                        // The remaining ids are passed to the column as their decimal text rather
                        // than as integers.
                        List<Object> statuss = integers.stream().map(integer -> integer + "").collect(Collectors.toList());
                        commonFilterColumn.setDefaultValues(statuss);
                    } else {
                        // Any other status param is used as a single default value; it is cast to
                        // String, so a non-string param fails here with ClassCastException.
                        commonFilterColumn.setDefaultValue((String) paramMap.get("status"));
                    }
                } else if (fieldName.equals("trans_date") && paramMap.get("trans_date") != null) {
                    // The same trans_date value is added twice, so both default values of the
                    // column are that one date.
                    List<Object> l = new ArrayList<>(16);
                    l.add(paramMap.get("trans_date"));
                    l.add(paramMap.get("trans_date"));
                    commonFilterColumn.setDefaultValues(l);
                }
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Operation keys not listed here fall through with no extra handling and are not
        // cancelled.
        if (StringUtils.equals("create_task_by_handle", formOperate.getOperateKey())) {
            this.showCreateTaskPage();
        } else if (StringUtils.equals("view_detail", formOperate.getOperateKey())) {
            this.showReceiptDetailPage(args);
        } else if (StringUtils.equals("reset_task", formOperate.getOperateKey())) {
            this.resetTask(args);
        } else if (StringUtils.equals("reset_upload_fail_task", formOperate.getOperateKey())) {
            this.resetUploadTask(args);
        }
    }

    /**
     * For each selected task it finds the detail rows whose upload failed and marks them not
     * uploaded again. The task's own upload flag is moved back too, but only when it is
     * UPLOAD_FAIL. The repository call converts the enum id to long through its text form.
     */
    public void resetUploadTask(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
        List<DynamicObject> needResetTaskList = new ArrayList<>(16);

        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
            listSelectedRowCollection.forEach(selectedRow -> {
                /*
                 * 选中的行
                 */
                Long fid = (Long) selectedRow.getPrimaryKeyValue();
                /*
                 * 获取选中的对账单任务
                 */
                DynamicObject downloadTask = reconciliationDownloadTaskRepository.selectById(fid);
                DynamicObject[] dynamicObjects = reconciliationDownloadListDetailRepository.findByTaskIdAndUploadFlag(fid, Long.parseLong(UploadStatusEnum.UPLOAD_FAIL.getId() + ""));
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        // The detail rows get a cleared retry count and error message, and an
                        // upload time of -1.
                        dynamicObject.set("upload_flag", UploadStatusEnum.UN_UPLOAD.getId());
                        dynamicObject.set("upload_redo", 0);
                        dynamicObject.set("upload_exp_msg", "");
                        dynamicObject.set("upload_time", -1);
                        needResetUploadTaskList.add(dynamicObject);
                    }
                    // The task-level flag is looked at only when the task has failed detail rows;
                    // a task with none is left unchanged.
                    if(downloadTask.getInt("upload_flag")==UploadTaskStatusEnum.UPLOAD_FAIL.getId()){
                        downloadTask.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
                        needResetTaskList.add(downloadTask);
                    }
                }
            });
        }
        // Detail rows are saved before their tasks. When no selected task had failed detail rows,
        // nothing is saved and the operation is cancelled with a tip.
        if (com.kingdee.bos.qing.util.CollectionUtils.isNotEmpty(needResetUploadTaskList)) {
            SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));

            if (com.kingdee.bos.qing.util.CollectionUtils.isNotEmpty(needResetTaskList)) {
                SaveServiceHelper.save(needResetTaskList.toArray(new DynamicObject[needResetTaskList.size()]));
            }
            this.getView().invokeOperation("refresh");
        } else {
            this.getView().showTipNotification("未选中上传失败的任务，请重新选择");
            args.setCancel(true);
        }
    }

    /**
     * Only tasks in FAILED or FINISH status whose bank login is still found enabled are set back
     * to CREATE. The retry count, error message, upload flag and completion time are reset as
     * well.
     */
    public void resetTask(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();

        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
            listSelectedRowCollection.forEach(selectedRow -> {
                /*
                 * 选中的行
                 */
                Long fid = (Long) selectedRow.getPrimaryKeyValue();
                /*
                 * 获取选中的对账单任务
                 */
                DynamicObject dynamicObject = reconciliationDownloadTaskRepository.selectById(fid);
                /*
                 * 更新状态
                 */
                if (dynamicObject != null && (TaskStatusEnum.FAILED.getId() == dynamicObject.getInt("status") || TaskStatusEnum.FINISH.getId() == dynamicObject.getInt("status"))) {
                    /*
                     * 判断前置机是否可用
                     */
                    String customId = dynamicObject.getString("custom_id");
                    // The login lookup key combines the task's custom_id with the number of its
                    // linked bank_login record.
                    String bankLoginId = dynamicObject.getString("bank_login.number");
                    BankLoginKey key = new BankLoginKey();
                    key.setCustomId(customId);
                    key.setBankLoginId(bankLoginId);
                    BankLogin bankLogin = bankLoginRepository.findEnableBankLogin(key);
                    if (bankLogin != null && bankLogin.isEnable()) {
                        dynamicObject.set("status", TaskStatusEnum.CREATE.getId());
                        dynamicObject.set("redo", 0);
                        dynamicObject.set("exp_msg", "");
                        dynamicObject.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
                        dynamicObject.set("complete_time", -1);
                        // Each task is saved on its own as it passes the checks. Rows handled
                        // before a refused row stay saved even though the operation is then
                        // cancelled.
                        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    } else {
                        this.getView().showTipNotification("前置机已经被删除，无法重置对账单任务！");
                        args.setCancel(true);
                        // This return only leaves the lambda for the current row; the remaining
                        // selected rows are still processed.
                        return;
                    }
                } else {
                    // A missing task record also lands here, because a null dynamicObject fails
                    // the combined check.
                    this.getView().showTipNotification("只有失败或完成的任务可以重置！");
                    args.setCancel(true);
                }
            });
        }
    }

    /**
     * 打开手工创建对账单任务的页面。
     */
    public void showCreateTaskPage() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(ENTITY_KEY_RECONCIL_TASK_CREATE);

        StyleCss style = new StyleCss();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(style);
        // The callback id is not checked in closedCallBack; only the returned data decides whether
        // the list refreshes.
        showParameter.setCloseCallBack(new CloseCallBack(this, "test"));
        this.getView().showForm(showParameter);
    }


    /**
     * Checks that exactly one usable task is selected and that its status allows viewing. It then
     * opens the reconciliation_detail list for that task in a 1000 by 700 modal.
     */
    public void showReceiptDetailPage(BeforeDoOperationEventArgs args) {
        /*
         * 获取task_id的值
         */
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        if (listSelectedRowCollection == null || listSelectedRowCollection.size() == 0) {
            this.getView().showTipNotification("请选择一条对账单任务记录！");
            args.setCancel(true);
            return;
        }
        // With several rows selected, only the first one is used.
        Long fid = (Long) listSelectedRowCollection.get(0).getPrimaryKeyValue();
        /*
         * 检验task的状态为可以查看结果的状态
         */
        DynamicObject dynamicObject = reconciliationDownloadTaskRepository.selectById(fid);
        // An empty status is handled the same as a missing record.
        if (dynamicObject != null && !StringUtils.isEmpty(dynamicObject.getString("status"))) {
            Long status = dynamicObject.getLong("status");

            // Status values up to and including 4 are refused; only higher values may open the
            // result list.
            if (status <= 4) {
                this.getView().showTipNotification("当前状态不支持对账单下载结果查看！");
                args.setCancel(true);
                return;
            }
        } else {
            this.getView().showTipNotification("当前对账单任务记录不存在！");
            args.setCancel(true);
            // A refresh is triggered so that a record removed since the list was loaded disappears
            // from it.
            this.getView().invokeOperation("refresh");
            return;
        }

        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("reconciliation_detail");

        StyleCss style = new StyleCss();
        style.setWidth("1000");
        style.setHeight("700");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(style);
        // The detail list receives the selected task's primary key as the custom param taskId.
        showParameter.setCustomParam("taskId", fid);
        showParameter.setCloseCallBack(new CloseCallBack(this, "test"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Any other returned value, or none at all, leaves the list as it is.
        if (closedCallBackEvent.getReturnData() != null) {
            String result = (String) closedCallBackEvent.getReturnData();
            if ("create_success".equals(result)) {
                this.getView().invokeOperation("refresh");
            }

        }
    }
}
