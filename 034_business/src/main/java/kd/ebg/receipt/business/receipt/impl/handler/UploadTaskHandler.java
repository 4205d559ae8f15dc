package kd.ebg.receipt.business.receipt.impl.handler;

import java.time.LocalDate;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Submits an upload task for each of the tenant's finished (FINISH) receipt tasks whose upload is
 * still to do (upload flag UN_UPLOAD or UPLOAD_PROCESSING) and whose date lies within the system
 * setting upload_period days before today. Built as new
 * UploadTaskHandler(HandlerType.UPLOAD.getName()).
 */
public class UploadTaskHandler extends TaskStageHandler {

    public UploadTaskHandler(String name) {
        super(name);
    }

    public void subProcess() {
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        String customId = RequestContext.get().getTenantId();
        ReceiptSystemProperties systemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        LocalDate endDate = LocalDate.now();
        LocalDate startDate = endDate.minusDays(systemProperties.getUploadPeriod());
        int count = 0;
        for (String bankVersionId : getBankVersionIds(customId)) {
            for (DownloadListTask task : downloadTaskService.findUnUploadFinishTaskByCustomIdAndBankVersion(customId, bankVersionId, startDate, endDate)) {
                submit(task);
                count++;
            }
        }
        logger.info("回单上传任务提交完成-{}-{}个", customId, count);
    }
}
