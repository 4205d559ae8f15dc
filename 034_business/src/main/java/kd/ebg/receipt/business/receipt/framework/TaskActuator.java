package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * One task run on a pool thread. run() checks match() and preTask(); only when both are true does
 * it run subProcess() and then afterTask(), on the same thread, whether subProcess() failed or
 * not, so what preTask() sets up (the thread's EBContext) afterTask() takes down. Failures are
 * logged here and not rethrown, so the pool thread goes on with the next task.
 */
public abstract class TaskActuator implements Runnable {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(TaskActuator.class);

    protected ReceiptHandlerRequest receiptHandlerRequest;

    public TaskActuator(ReceiptHandlerRequest receiptHandlerRequest) {
        this.receiptHandlerRequest = receiptHandlerRequest;
    }

    public boolean match() {
        return true;
    }

    public boolean preTask() {
        return true;
    }

    public abstract void subProcess();

    public boolean afterTask() {
        return true;
    }

    @Override
    public void run() {
        String name = getClass().getSimpleName();
        try {
            if (!match() || !preTask()) {
                return;
            }
        } catch (Exception e) {
            logger.error("任务" + name + "准备阶段出现异常-taskId:" + receiptHandlerRequest.getTaskId(), e);
            return;
        }
        try {
            subProcess();
        } catch (Exception e) {
            logger.error("任务" + name + "执行出现异常-taskId:" + receiptHandlerRequest.getTaskId(), e);
        } finally {
            try {
                afterTask();
            } catch (Exception e) {
                logger.error("任务" + name + "收尾出现异常-taskId:" + receiptHandlerRequest.getTaskId(), e);
            }
        }
    }
}
