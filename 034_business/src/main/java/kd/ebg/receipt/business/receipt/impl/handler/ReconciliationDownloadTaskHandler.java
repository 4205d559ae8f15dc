/*
 * Runs the same selection loop as the receipt download stage, but over reconciliation tasks. For
 * each non-disabled bank version of the tenant it queries the reconciliation download task service
 * by status list. It submits each task through the ReconciliationInfo overload of submit, which
 * passes a null batch number.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Submits a download task for each of the tenant's reconciliation tasks to be downloaded: CREATE,
 * RETRYING (fetch the list again) and COMPLETED (download the listed files).
 * Built as new ReconciliationDownloadTaskHandler(ReconciliationHandlerType.DOWNLOAD.getName()).
 */
public class ReconciliationDownloadTaskHandler extends TaskStageHandler {

    /**
     * One query per bank version covers all three statuses.
     */
    private static final List<Integer> STATUS_LIST = Arrays.asList(TaskStatus.CREATE.getId(), TaskStatus.COMPLETED.getId(),
            TaskStatus.RETRYING.getId());

    public ReconciliationDownloadTaskHandler(String name) {
        super(name);
    }

    public void subProcess() {
        ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        String customId = RequestContext.get().getTenantId();
        int count = 0;
        for (String bankVersionId : getBankVersionIds(customId)) {
            for (ReconciliationInfo task : reconciliationDownloadTaskService.findByCoustomIdAndStatusListAndBankVersion(customId, STATUS_LIST, bankVersionId)) {
                // Each task becomes its own pool job, keyed by this handler's name and the task's
                // bank login.
                submit(task);
                count++;
            }
        }
        // Logs the number submitted, which is zero when the tenant has no such tasks.
        logger.info("对账单下载任务提交完成-{}-{}个", customId, count);
    }
}
