/*
 * Walks the tenant's non-disabled bank versions, asks the download task service for CHECKED tasks
 * in each, and submits each one through TaskStageHandler. Matching therefore runs on the pool
 * thread for this handler's name and bank login, not on this thread.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Submits a match task for each of the tenant's checked (CHECKED) receipt tasks.
 * Built as new MatchTaskHandler(HandlerType.MATCH.getName()).
 */
public class MatchTaskHandler extends TaskStageHandler {

    /**
     * Wrapped in a list since the query takes statuses as a list; tasks in any other status are
     * not selected here.
     */
    private static final List<Integer> STATUS_LIST = Arrays.asList(TaskStatus.CHECKED.getId());

    public MatchTaskHandler(String name) {
        super(name);
    }

    public void subProcess() {
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        String customId = RequestContext.get().getTenantId();
        int count = 0;
        for (String bankVersionId : getBankVersionIds(customId)) {
            for (DownloadListTask task : downloadTaskService.findByCoustomIdAndStatusListAndBankVersion(customId, STATUS_LIST, bankVersionId)) {
                submit(task);
                count++;
            }
        }
        // The count is of tasks submitted, not tasks matched, since the queued work may not have
        // run yet.
        logger.info("回单匹配任务提交完成-{}-{}个", customId, count);
    }
}
