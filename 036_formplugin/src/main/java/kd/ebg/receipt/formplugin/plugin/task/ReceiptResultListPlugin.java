/*
 * Handles the reupload operation on the receipt result list: selected detail rows whose
 * upload_flag is UPLOAD_FAIL go back to not uploaded with retry count, message and upload time
 * cleared, then are saved in one batch and the list is refreshed.
 */
package kd.ebg.receipt.formplugin.plugin.task;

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
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgCommonFilterContainerPlugin;

public class ReceiptResultListPlugin extends EbgCommonFilterContainerPlugin {

    private DownloadListDetailRepository downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Other operation keys, and reupload with nothing selected, pass through untouched.
        if (StringUtils.equals("reupload", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                List<DynamicObject> needResetUploadTaskList = new ArrayList<>(16);
                listSelectedRowCollection.forEach(selectedRow -> {
                    Long fid = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObject dynamicObject = downloadListDetailRepository.selectById(fid);
                    if (dynamicObject != null) {
                        // Rows in any other upload state, and missing rows, are skipped without a
                        // message.
                        if (UploadStatusEnum.UPLOAD_FAIL.getId() == (dynamicObject.getInt("upload_flag"))) {
                            dynamicObject.set("upload_flag", UploadStatusEnum.UN_UPLOAD.getId());
                            dynamicObject.set("upload_redo", 0);
                            dynamicObject.set("upload_exp_msg", "");
                            // upload_time is written as -1, the same value the download task list
                            // uses when resetting uploads.
                            dynamicObject.set("upload_time", -1);
                            needResetUploadTaskList.add(dynamicObject);
                        }
                    }
                });

                // If no selected row qualified, the operation is cancelled with a warning before
                // anything is saved.
                if (!CollectionUtils.isNotEmpty(needResetUploadTaskList)) {
                    this.getView().showTipNotification("未选中上传失败的任务，请重新选择");
                    args.setCancel(true);
                    return;
                }

                SaveServiceHelper.save(needResetUploadTaskList.toArray(new DynamicObject[needResetUploadTaskList.size()]));
                this.getView().invokeOperation("refresh");
            }

        }
    }
}
