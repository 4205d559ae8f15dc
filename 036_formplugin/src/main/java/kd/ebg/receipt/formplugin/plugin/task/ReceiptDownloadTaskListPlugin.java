/*
 * Backs the receipt download task list: it seeds filter defaults from the parameters the page was
 * opened with, records the chosen status filter in the page cache, and routes toolbar operations
 * to handlers that reset tasks or open related pages. The reset handlers load each selected row
 * through the task repository, rewrite status, retry count, message and time fields, and save
 * through SaveServiceHelper. Pages opened here register this plugin as their close callback, so
 * closedCallBack refreshes the list once the create page returns its success marker. A handler
 * cancels the operation with a tip when its selection does not qualify.
 */
package kd.ebg.receipt.formplugin.plugin.task;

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
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptDownloadTaskRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;

import org.springframework.util.CollectionUtils;

public class ReceiptDownloadTaskListPlugin extends EbgCommonFilterContainerPlugin {

    private static final String ENTITY_KEY_RECEIPT_TASK_CREATE = "receipt_task_create";
    /**
     * Repositories are looked up from the Spring context when the plugin instance is created and
     * kept for that instance's lifetime.
     */
    private ReceiptDownloadTaskRepository receiptDownloadTaskRepository = SpringContextUtil.getBean(ReceiptDownloadTaskRepository.class);

    private DownloadListDetailRepository downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);

    private BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        FilterParameter filters = args.getFilterParameter();
        List<QFilter> qList = filters.getQFilters();

        // Stays empty when no filter property starts with status; when several do, the last one's
        // value wins, converted with String.valueOf.
        String status = "";
        for (QFilter filter : qList) {
            if (filter.getProperty().startsWith("status")) {
                status = String.valueOf(filter.getValue());
            }
        }
        // Written on every search, so the cache holds the latest searched status, or an empty
        // string when no status filter was applied.
        this.getPageCache().put("selectedStatus", status);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Custom params come from whoever opened this list; without them the filter columns keep
        // their configured defaults.
        if (!CollectionUtils.isEmpty(paramMap)) {
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                String fieldName = commonFilterColumn.getFieldName();
                // Each parameter is applied only when present, so a caller can preset any subset
                // of status, detail_flag and trans_date.
                if (fieldName.equals("status") && null != paramMap.get("status")) {

                    // A status of "-1" is not used as a real status: it expands to every id in
                    // TaskStatusEnum except FAILED and FINISH, giving a multi-value default.
                    if ("-1".equals(paramMap.get("status"))) {// 待处理时-1
                        List<Integer> integers = TaskStatusEnum.getIDList();
                        // 排除失败和最终已完成状态
                        for (Iterator<Integer> iterator = integers.iterator(); iterator.hasNext(); ) {
                            int status = iterator.next();
                            // Removal goes through the iterator, which lets the loop drop entries
                            // without a ConcurrentModificationException.
                            if (status == TaskStatusEnum.FAILED.getId()) {
                                iterator.remove();
                            }
                            if (status == TaskStatusEnum.FINISH.getId()) {
                                iterator.remove();
                            }

                        }
                        // Each remaining id becomes its decimal string, for example 3 becomes "3".
                        List<Object> statuss = integers.stream().map(integer -> integer + "").collect(Collectors.toList());
                        commonFilterColumn.setDefaultValues(statuss);
                    } else {
                        // Any other status value is cast to String, so callers must pass it as a
                        // string.
                        commonFilterColumn.setDefaultValue((String) paramMap.get("status"));

                    }
                }else if (fieldName.equals("detail_flag") && null != paramMap.get("detail_flag")) {
                    commonFilterColumn.setDefaultValue((String) paramMap.get("detail_flag"));
                }else if (fieldName.equals("trans_date") && null != paramMap.get("trans_date")) {
                    // The same trans_date goes in twice, so both default values of the column
                    // equal that one date.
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
        // Only one operation key is handled per call; unknown keys fall through and the operation
        // continues unchanged.
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("create_task_by_handle", formOperate.getOperateKey())) {
            showCreateTaskPage();
        } else if (StringUtils.equals("view_receipt_detail", formOperate.getOperateKey())) {
            showReceiptDetailPage(args);
        } else if (StringUtils.equals("reset_fail_task", formOperate.getOperateKey())) {
            resetFailTask(args);
        } else if (StringUtils.equals("reset_task", formOperate.getOperateKey())) {
            resetTask(args);
        } else if (StringUtils.equals("reset_upload_fail_task", formOperate.getOperateKey())) {
            resetUploadTask(args);
        }
    }

    /**
     * Resets the upload side of each selected download task: detail rows in the upload-failed
     * state return to not uploaded with upload_redo 0, an empty message and upload_time -1. The
     * task row itself is reset only when its own upload_flag is the task-level UPLOAD_FAIL and at
     * least one failed detail was found for it.
     */
    public void resetUploadTask(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
        List<DynamicObject> needResetTaskList = new ArrayList<>(16);
        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {

            listSelectedRowCollection.forEach(selectedRow -> {
                Long fid = (Long) selectedRow.getPrimaryKeyValue();
                DynamicObject downloadTask = receiptDownloadTaskRepository.selectById(fid);
                // The enum id is turned into a long through its string form to match the
                // repository parameter.
                DynamicObject[] dynamicObjects = downloadListDetailRepository.findByTaskIdAndUploadFlag(fid, Long.parseLong(UploadStatusEnum.UPLOAD_FAIL.getId() + ""));
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        dynamicObject.set("upload_flag", UploadStatusEnum.UN_UPLOAD.getId());
                        dynamicObject.set("upload_redo", 0);
                        dynamicObject.set("upload_exp_msg", "");
                        dynamicObject.set("upload_time", -1);
                        needResetUploadTaskList.add(dynamicObject);
                    }
                    // The task row is compared against UploadTaskStatusEnum while detail rows use
                    // UploadStatusEnum, so the two flags follow different enums.
                    if (downloadTask.getInt("upload_flag") == UploadTaskStatusEnum.UPLOAD_FAIL.getId()) {
                        downloadTask.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
                        needResetTaskList.add(downloadTask);
                    }

                }

            });
        }

        // Details are saved first and tasks second; task rows are only collected alongside failed
        // details, so they are never saved on their own.
        if (com.kingdee.bos.qing.util.CollectionUtils.isNotEmpty(needResetUploadTaskList)) {
            SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));
            // 上传失败的下载任务重置为待上传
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
     * Puts each selected failed or finished task back to CREATE with redo 0, an empty exp_msg and
     * complete_time -1, saving each row as soon as it is reset.
     */
    public void resetTask(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {

            listSelectedRowCollection.forEach(selectedRow -> {
                Long fid = (Long) selectedRow.getPrimaryKeyValue();
                DynamicObject dynamicObject = receiptDownloadTaskRepository.selectById(fid);
                if (dynamicObject != null && (TaskStatusEnum.FAILED.getId() == dynamicObject.getInt("status") || TaskStatusEnum.FINISH.getId() == dynamicObject.getInt("status"))) {

                    String customId = dynamicObject.getString("custom_id");
                    String bankLoginId = dynamicObject.getString("bank_login.number");
                    BankLoginKey key = new BankLoginKey();
                    key.setCustomId(customId);
                    key.setBankLoginId(bankLoginId);
                    // The task is reset only when its bank login, keyed by custom_id and the
                    // bank_login number, is found and enabled.
                    BankLogin bankLogin = bankLoginRepository.findEnableBankLogin(key);

                    if (bankLogin != null && bankLogin.isEnable()) {
                        dynamicObject.set("status", TaskStatusEnum.CREATE.getId());
                        dynamicObject.set("redo", 0);
                        dynamicObject.set("exp_msg", "");
                        dynamicObject.set("complete_time", -1);
                        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    } else {
                        this.getView().showTipNotification("前置机已经被删除，无法重置回单任务！");
                        args.setCancel(true);
                        // This return only leaves the lambda for the current row; later rows are
                        // still checked, and rows already saved stay saved even though the
                        // operation is cancelled.
                        return;
                    }
                } else {
                    // A row in any other status, or a missing row, only triggers a warning and
                    // cancel; the remaining rows are still processed.
                    this.getView().showTipNotification("只有失败或完成的任务可以重置！");
                    args.setCancel(true);
                }
            });
        }
    }

    /**
     * Same checks as resetTask, but qualifying tasks move to RETRYING and are collected for one
     * batch save; rows in other statuses are skipped silently.
     */
    public void resetFailTask(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        List<DynamicObject> needResetTaskList = new ArrayList<>(16);
        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {

            listSelectedRowCollection.forEach(selectedRow -> {
                Long fid = (Long) selectedRow.getPrimaryKeyValue();
                DynamicObject dynamicObject = receiptDownloadTaskRepository.selectById(fid);
                if (dynamicObject != null &&
                        (TaskStatusEnum.FINISH.getId() == dynamicObject.getInt("status") || TaskStatusEnum.FAILED.getId() == dynamicObject.getInt("status"))) {
                    String customId = dynamicObject.getString("custom_id");
                    String bankLoginId = dynamicObject.getString("bank_login.number");
                    BankLoginKey key = new BankLoginKey();
                    key.setCustomId(customId);
                    key.setBankLoginId(bankLoginId);
                    BankLogin bankLogin = bankLoginRepository.findEnableBankLogin(key);

                    if (bankLogin != null && bankLogin.isEnable()) {
                        dynamicObject.set("status", TaskStatusEnum.RETRYING.getId());
                        dynamicObject.set("redo", 0);
                        dynamicObject.set("exp_msg", "");
                        dynamicObject.set("complete_time", -1);
                        needResetTaskList.add(dynamicObject);
                    } else {
                        this.getView().showTipNotification("前置机已经被删除，无法重置回单任务！");
                        args.setCancel(true);
                        // Leaves only this row's lambda; the other selected rows are still
                        // examined.
                        return;
                    }
                }
            });
        }

        // The warning appears only when no selected row qualified; if some qualified and a login
        // check failed, the valid rows are still saved and the list refreshed even though the
        // operation was cancelled.
        if (com.kingdee.bos.qing.util.CollectionUtils.isNotEmpty(needResetTaskList)) {
            SaveServiceHelper.save(needResetTaskList.toArray(new DynamicObject[needResetTaskList.size()]));
            this.getView().invokeOperation("refresh");
        } else {
            this.getView().showTipNotification("未选中下载任务状态为失败的任务，请重新选择");
            args.setCancel(true);
        }
    }

    /**
     * Opens the manual task creation bill as a modal page under callback key test; closedCallBack
     * refreshes the list only when that page returns create_success.
     */
    public void showCreateTaskPage() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(ENTITY_KEY_RECEIPT_TASK_CREATE);
        StyleCss style = new StyleCss();
        showParameter.getOpenStyle().setShowType(
                ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(style);
        showParameter.setCloseCallBack(new CloseCallBack(this,
                "test"));
        getView().showForm(showParameter);
    }

    /**
     * Opens the receipt detail list for the first selected task only; other selected rows are
     * ignored.
     */
    public void showReceiptDetailPage(BeforeDoOperationEventArgs args) {

        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        if (listSelectedRowCollection == null || listSelectedRowCollection.size() == 0) {
            this.getView().showTipNotification("请选择一条回单任务记录！");
            args.setCancel(true);
            return;
        }

        Long fid = (Long) listSelectedRowCollection.get(0).getPrimaryKeyValue();

        DynamicObject dynamicObject = receiptDownloadTaskRepository.selectById(fid);
        // A missing task or an empty status is treated as a stale row: the operation is cancelled
        // and the list view reloaded.
        if (dynamicObject != null && !StringUtils.isEmpty(dynamicObject.getString("status"))) {
            Long status = dynamicObject.getLong("status");
            // Status values up to 4 are refused: a status of 4 is rejected, while 5 opens the
            // detail list.
            if (status <= 4) {
                this.getView().showTipNotification("当前状态不支持回单下载结果查看！");
                args.setCancel(true);
                return;
            }
        } else {
            this.getView().showTipNotification("当前回单任务记录不存在！");
            args.setCancel(true);
            this.getView().invokeOperation("refresh");
            return;
        }

        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("receipt_detail");
        StyleCss style = new StyleCss();
        style.setWidth("1000");
        style.setHeight("700");
        showParameter.getOpenStyle().setShowType(
                ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(style);
        // The detail list receives the task id as taskId in its custom params.
        showParameter.setCustomParam("taskId", fid);
        showParameter.setCloseCallBack(new CloseCallBack(this,
                "test"));
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Return data is cast to String, so a child page returning data here must return a string;
        // anything other than create_success is ignored.
        if (closedCallBackEvent.getReturnData() != null) {
            String result = (String) closedCallBackEvent.getReturnData();
            if ("create_success".equals(result)) {
                this.getView().invokeOperation("refresh");
            }

        }

    }
}
