/*
 * Handles the reupload operation on the list of reconciliation download detail rows. Each selected
 * row whose upload flag is UPLOAD_FAIL is set back to UN_UPLOAD, with its retry count and error
 * message cleared and its upload time set to -1. All qualifying rows are saved in one call and the
 * list is refreshed. If no selected row qualifies, a tip is shown and the operation is cancelled.
 */
package kd.ebg.receipt.formplugin.plugin.reconciliation;

import com.kingdee.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;

public class ReconciliationResultListPlugin  extends EbgCommonFilterContainerPlugin {

    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;

    public ReconciliationResultListPlugin() {
        // The repository bean comes from the Spring context once per plugin instance.
        this.reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if(StringUtils.equals("reupload", formOperate.getOperateKey())){
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            // An empty selection skips all handling and does not cancel the operation.
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);

                listSelectedRowCollection.forEach(selectedRow -> {
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    /*
                     * 获取选中的任务
                     */
                    DynamicObject dynamicObject = reconciliationDownloadListDetailRepository.selectById(fid);
                    /*
                     * 更新状态
                     */
                    if (dynamicObject != null && UploadStatusEnum.UPLOAD_FAIL.getId() == dynamicObject.getInt("upload_flag")) {
                        dynamicObject.set("upload_flag", UploadStatusEnum.UN_UPLOAD.getId());
                        dynamicObject.set("upload_redo", 0);
                        dynamicObject.set("upload_exp_msg", "");
                        dynamicObject.set("upload_time", -1);
                        needResetUploadTaskList.add(dynamicObject);
                    }
                });
                // Rows are collected first and saved together, so nothing is written unless at
                // least one row qualifies.
                if (CollectionUtils.isNotEmpty(needResetUploadTaskList)) {
                    SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));
                    this.getView().invokeOperation("refresh");
                } else {
                    this.getView().showTipNotification("未选中上传失败的任务，请重新选择");
                    args.setCancel(true);
                }
            }
        }
    }
}
