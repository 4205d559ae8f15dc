/*
 * Runs as a task actuator for MATCH requests, using the same context set-up and teardown as
 * IntegrityTask. subProcess works only from CHECKED and saves MATCHING first. It builds the JSON
 * with one handler instance, then writes all details in one updateAll before saving the task. A
 * failure of the step as a whole goes to TaskRedoUtil.fail and returns before the statistics
 * refresh.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Builds the matching data of a checked task (CHECKED → MATCHING → FINISH): for each detail the
 * receipt JSON that the bank version's IBankReceiptHandle makes from the file name
 * (installReceiptJson) is stored (EBCReceiptInfoJsonService) and the detail's match_flag set to
 * SUCCESS; a file whose name the bank's parser cannot read stays unmatched. The task then counts
 * its receipts and matches, is FINISH, and the day's statistics are refreshed.
 */
public class MatchTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(MatchTask.class);

    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    private DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    private EBCReceiptInfoJsonService ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);

    public MatchTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean match() {
        return HandlerType.MATCH.getName().equals(receiptHandlerRequest.getType());
    }

    @Override
    public boolean preTask() {
        DownLoadTask.setTaskContext(receiptHandlerRequest, HandlerType.MATCH.getName());
        return true;
    }

    @Override
    public void subProcess() {
        Long taskId = receiptHandlerRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        // Guards the comparison against a null status; a task in any other status is skipped.
        if (task == null || task.getStatus() == null || task.getStatus() != TaskStatus.CHECKED.getId()) {
            logger.info("回单任务{}不在完整度检查完成状态，跳过匹配", taskId);
            return;
        }
        try {
            // Saved before the work, so a run that loads the task afterwards finds MATCHING and
            // skips it.
            task.setStatus(TaskStatus.MATCHING.getId());
            downloadTaskService.update(task);
            List<Class<? extends IBankService>> handleClasses = DownLoadTask.getHandleClasses(task.getBankVersionId(), IBankReceiptHandle.class);
            // Only the first class listed for the version is instantiated, and it serves every
            // detail. It needs an accessible no-argument constructor; otherwise the reflective
            // call throws, and the outer catch fails the task.
            IBankReceiptHandle handle = (IBankReceiptHandle) handleClasses.get(0).getDeclaredConstructor().newInstance();
            List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
            List<Long> detailIds = new ArrayList<>(details.size());
            for (DownloadListDetail detail : details) {
                detailIds.add(detail.getId());
            }
            // A task matched again replaces its JSON.
            ebcReceiptInfoJsonService.deleteByDetailIdList(detailIds);
            int matchNum = 0;
            for (DownloadListDetail detail : details) {
                // Each detail has its own try, so one unreadable name does not stop the others.
                try {
                    String json = handle.installReceiptJson(detail.getFileName());
                    ebcReceiptInfoJsonService.save(detail.getId(), json, task.getCustomNo());
                    detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());
                    matchNum++;
                } catch (Exception e) {
                    logger.error("回单文件" + detail.getFileName() + "解析失败", e);
                    detail.setMatchFlag(DownLoadTask.UN_MATCH);
                }
                // Every detail goes to FINISH, whether or not it matched.
                detail.setStatus(TaskStatus.FINISH.getId());
            }
            // All details are written in one call after the loop; an exception here sends the
            // whole task to the outer catch.
            downloadListDetailService.updateAll(details);
            task.setReceiptNum(details.size());
            // receiptNum counts every detail and matchNum only the parsed ones: with 4 details and
            // 1 unreadable name, they are 4 and 3.
            task.setMatchNum(matchNum);
            task.setCompleteTime(LocalDateTime.now());
            task.setStatus(TaskStatus.FINISH.getId());
            downloadTaskService.update(task);
        } catch (Exception e) {
            logger.error("回单任务" + taskId + "匹配失败", e);
            // The retry choice comes from the login's auto-retry setting.
            TaskRedoUtil.fail(task, TaskRedoUtil.isAutoRetryDownload(task.getBankLoginId()),
                    "回单匹配失败：" + ReceiptExceptionUtil.formatException(e, 900));
            downloadTaskService.update(task);
            // Returning here skips the statistics refresh for a failed task.
            return;
        }
        // Runs only after the task was saved as FINISH, using the task's own batch number and
        // date.
        ReceiptCommonAipUtil.handleReceiptInfo(task.getCustomNo(), task.getBankVersionId(), task.getBatchNo(), task.getTransDate());
    }

    @Override
    public boolean afterTask() {
        // Clears the context set in preTask.
        EBContext.destroy();
        return true;
    }
}
