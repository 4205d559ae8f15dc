/*
 * Runs as a task actuator for INTEGRITY requests. preTask sets the thread's EBContext through
 * DownLoadTask.setTaskContext, and afterTask destroys it. subProcess reloads the task, works only
 * from DOWNLOADED, and saves it twice: once as CHECKING before the details are read, then with the
 * outcome. Missing files and exceptions both end in TaskRedoUtil.fail, followed by a save. No
 * distributed lock is taken in this class.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankBusinessProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Checks a downloaded task (DOWNLOADED → CHECKING → CHECKED): every detail's file must be in its
 * local path, unless it is uploaded already. A task with files missing does not go on: with the bank-business setting
 * IS_RECEIPT_CHECK on it is reset to download again (RETRYING) up to the system setting
 * retryingNum times, otherwise, or after that, it is FAILED.
 */
public class IntegrityTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(IntegrityTask.class);

    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    private DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);

    public IntegrityTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean match() {
        return HandlerType.INTEGRITY.getName().equals(receiptHandlerRequest.getType());
    }

    @Override
    public boolean preTask() {
        DownLoadTask.setTaskContext(receiptHandlerRequest, HandlerType.INTEGRITY.getName());
        return true;
    }

    @Override
    public void subProcess() {
        Long taskId = receiptHandlerRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        // Guards the comparison against a null status. A task in any other status, such as CHECKED
        // from an earlier run, is left untouched.
        if (task == null || task.getStatus() == null || task.getStatus() != TaskStatus.DOWNLOADED.getId()) {
            logger.info("回单任务{}不在下载完成状态，跳过完整度检查", taskId);
            return;
        }
        try {
            // Saved before the details are read, so a run that loads the task after this point
            // sees CHECKING and skips it.
            task.setStatus(TaskStatus.CHECKING.getId());
            downloadTaskService.update(task);
            List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
            List<String> missingFiles = new ArrayList<>(16);
            for (DownloadListDetail detail : details) {
                // An uploaded file has left the local folder (ReceiptUploadTask deletes it).
                if (isUploaded(detail)) {
                    continue;
                }
                // An empty path counts as missing, and so does a directory at the path, because
                // isFile is false for it.
                if (EBGStringUtils.isEmpty(detail.getBankFilePath()) || !isFile(detail.getBankFilePath())) {
                    missingFiles.add(detail.getFileName());
                }
            }
            if (missingFiles.isEmpty()) {
                // The count covers every detail, uploaded ones included: with 5 details, 2 of them
                // uploaded and 3 present on disk, receiptNum is 5.
                task.setReceiptNum(details.size());
                task.setStatus(TaskStatus.CHECKED.getId());
                downloadTaskService.update(task);
                return;
            }
            logger.info("回单任务{}缺少回单文件：{}", taskId, missingFiles);
            // The setting is read per bank login of the task.
            BankBusinessProperties properties = EBConfigBuilder.getInstance().buildConfig(BankBusinessProperties.class, task.getBankLoginId());
            // A retry is chosen only when the setting equals "是" exactly; null or any other value
            // leads to FAILED. With 2 files missing, the message ends with "缺少2个回单文件[a, b]", in
            // the List toString form.
            TaskRedoUtil.fail(task, Objects.equals(properties.getIsReceiptCheck(), "是"),
                    ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getDesc() + "：缺少" + missingFiles.size() + "个回单文件" + missingFiles);
            downloadTaskService.update(task);
        } catch (Exception e) {
            logger.error("回单任务" + taskId + "完整度检查失败", e);
            // Here the retry choice comes from the login's auto-retry setting, not from
            // IS_RECEIPT_CHECK.
            TaskRedoUtil.fail(task, TaskRedoUtil.isAutoRetryDownload(task.getBankLoginId()),
                    "完整度检查失败：" + ReceiptExceptionUtil.formatException(e, 900));
            downloadTaskService.update(task);
        }
    }

    @Override
    public boolean afterTask() {
        // Clears the context set in preTask.
        EBContext.destroy();
        return true;
    }

    private static boolean isUploaded(DownloadListDetail detail) {
        return detail.getUploadFlag() != null && detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId();
    }

    private static boolean isFile(String path) {
        File file = FileCommonUtils.getFileByPath(path);
        return file.isFile();
    }
}
