package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.MonitorHandlerType;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.impl.handler.ConnectMonitorHandler;
import kd.ebg.receipt.business.receipt.impl.handler.CreateTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.DownloadTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.IntegrityTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.MatchTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.ReconciliationCreateTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.ReconciliationDownloadTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.ReconciliationUploadTaskHandler;
import kd.ebg.receipt.business.receipt.impl.handler.UploadTaskHandler;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * The project's scheduled job, called by the host's scheduler for one tenant (the current
 * RequestContext). It builds the handler chain the job names and runs it once; the handlers submit
 * their tasks to EBThreadPools and return, so one run moves each task on by the stage it is in.
 * <ul>
 * <li>"receipt": create → download → integrity → match → upload</li>
 * <li>"reconciliation": create → download → upload of reconciliation statements</li>
 * <li>"connect_monitor": the connect monitor</li>
 * </ul>
 */
public class ReceiptScheduleJob {

    public static final String RECEIPT_JOB = "receipt";

    public static final String RECONCILIATION_JOB = "reconciliation";

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptScheduleJob.class);

    public void execute(String jobName) {
        ScheduleHanlder handler = buildChain(jobName);
        logger.info("回单调度开始-{}", jobName);
        try {
            handler.process();
        } finally {
            // A handler that throws leaves its context on this thread.
            EBContext.destroy();
        }
        logger.info("回单调度结束-{}", jobName);
    }

    private static ScheduleHanlder buildChain(String jobName) {
        if (RECEIPT_JOB.equals(jobName)) {
            return chain(new CreateTaskHandler(HandlerType.CREATE.getName()),
                    new DownloadTaskHandler(HandlerType.DOWNLOAD.getName()),
                    new IntegrityTaskHandler(HandlerType.INTEGRITY.getName()),
                    new MatchTaskHandler(HandlerType.MATCH.getName()),
                    new UploadTaskHandler(HandlerType.UPLOAD.getName()));
        }
        if (RECONCILIATION_JOB.equals(jobName)) {
            return chain(new ReconciliationCreateTaskHandler(ReconciliationHandlerType.CREATE.getName()),
                    new ReconciliationDownloadTaskHandler(ReconciliationHandlerType.DOWNLOAD.getName()),
                    new ReconciliationUploadTaskHandler(ReconciliationHandlerType.UPLOAD.getName()));
        }
        if (MonitorHandlerType.CONNECT.getName().equals(jobName)) {
            return new ConnectMonitorHandler(MonitorHandlerType.CONNECT.getName());
        }
        throw new ReceiptException("未知的回单调度任务：" + jobName);
    }

    private static ScheduleHanlder chain(ScheduleHanlder... handlers) {
        for (int i = 0; i < handlers.length - 1; i++) {
            handlers[i].setNextHandler(handlers[i + 1]);
        }
        return handlers[0];
    }
}
