/*
 * Narrows a reconciliation download detail list to one task and lets the user re-queue failed
 * uploads. The task id comes from the list's "taskId" custom parameter and, when present, filters
 * rows by refid. The "reupload" operation reloads each selected row from the repository. Rows
 * whose upload_flag marks a failed upload are reset to the not-uploaded state and saved in one
 * batch, and then the list is refreshed. If none of the selected rows had failed, the operation is
 * cancelled with a tip.
 */
package kd.ebg.receipt.formplugin.plugin.reconciliation;

import com.kingdee.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 对账单下载明细列表插件
 */
public class ReconciliationDetailListPlugin extends AbstractListPlugin {

    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository =
            SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // The custom parameter is cast straight to Long, and without it the list shows every
        // detail row. refid is compared as a string, so the id is converted before filtering.
        Long taskId = (Long) ((ListShowParameter) getView().getFormShowParameter()).getCustomParam("taskId");
        if (taskId != null) {
            e.getQFilters().add(new QFilter("refid", "=", String.valueOf(taskId)));
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("reupload", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
                listSelectedRowCollection.forEach((ListSelectedRow selectedRow) -> {
                    // Each row is read again by primary key, so the status check uses the stored
                    // upload_flag rather than what the list displays.
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObject dynamicObject = reconciliationDownloadListDetailRepository.selectById(fid);
                    if (dynamicObject != null && UploadStatusEnum.UPLOAD_FAIL.getId() == dynamicObject.getInt("upload_flag")) {
                        // The flag, retry count, error message and time are reset together. Only
                        // rows in the failed state are touched, so uploaded or pending rows
                        // selected with them stay as they are.
                        dynamicObject.set("upload_flag", UploadStatusEnum.UN_UPLOAD.getId());
                        dynamicObject.set("upload_redo", 0);
                        dynamicObject.set("upload_exp_msg", "");
                        dynamicObject.set("upload_time", -1);
                        needResetUploadTaskList.add(dynamicObject);
                    }
                });

                // This check is reached only when the selection held rows. With an empty selection
                // the whole branch is skipped and the operation proceeds untouched.
                if (!CollectionUtils.isNotEmpty(needResetUploadTaskList)){
                    getView().showTipNotification("未选中上传失败的任务，请重新选择");
                    args.setCancel(true);
                    return;
                }

                SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));
                // Reloads the list so that the reset statuses show.
                getView().invokeOperation("refresh");

            }
        }



    }

}
