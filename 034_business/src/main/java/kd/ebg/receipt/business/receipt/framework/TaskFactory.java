/*
 * Maps the type string of a receipt request to the task object for that step, passing the request
 * to the task's constructor.
 */
package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.impl.task.CreateTask;
import kd.ebg.receipt.business.receipt.impl.task.DownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.IntegrityTask;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.business.receipt.impl.task.ReceiptUploadTask;
import kd.ebg.receipt.business.receipt.impl.task.reconciliation.ReconciliationUploadTask;

public class TaskFactory {
    public TaskFactory() {
    }

    /**
     * Any type not listed returns null, and a null type makes the string switch throw
     * NullPointerException. CreateTaskHandler submits the result straight to a thread pool.
     */
    public static TaskActuator getTask(ReceiptHandlerRequest request) {
        TaskActuator taskActuator = null;
        switch(request.getType()) {
            case "create":
                taskActuator = new CreateTask(request);
                break;
            case "download":
                taskActuator = new DownLoadTask(request);
                break;
            case "integrity":
                taskActuator = new IntegrityTask(request);
                break;
            case "match":
                taskActuator = new MatchTask(request);
                break;
            case "upload":
                taskActuator = new ReceiptUploadTask(request);
                break;
            // These two are fully qualified because the simple names CreateTask and DownLoadTask
            // are already imported for the receipt tasks.
            case "create_reconciliation":
                taskActuator = new kd.ebg.receipt.business.receipt.impl.task.reconciliation.CreateTask(request);
                break;
            case "download_reconciliation":
                taskActuator = new kd.ebg.receipt.business.receipt.impl.task.reconciliation.DownLoadTask(request);
                break;
            case "upload_reconciliation":
                taskActuator = new ReconciliationUploadTask(request);
        }

        return taskActuator;
    }
}
