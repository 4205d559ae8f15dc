package kd.ebg.receipt.business.receipt.impl.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.BankVersionService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.BankListEntity;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Base of the handlers that move the tenant's existing tasks on by one stage: each selects the
 * tasks in its stage's states and submits, per task, the TaskFactory task of its name to the pool
 * of its name and the task's bank login. The context is built and destroyed as in
 * CreateTaskHandler.
 */
public abstract class TaskStageHandler extends ScheduleHanlder {

    EBGLogger logger = EBGLogger.getInstance().getLogger(getClass());

    public TaskStageHandler(String name) {
        super(name);
    }

    public boolean preJob() {
        String customId = RequestContext.get().getTenantId();
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    public boolean afterJob() {
        EBContext.destroy();
        return true;
    }

    /**
     * The tenant's bank versions that are not disabled (enable "0"), as CreateTaskHandler takes them.
     */
    protected List<String> getBankVersionIds(String customId) {
        BankVersionService bankVersionService = SpringContextUtil.getBean(BankVersionService.class);
        List<String> bankVersionIds = new ArrayList<>(16);
        for (BankListEntity bankListEntity : bankVersionService.findByCustomId(customId)) {
            if (!Objects.equals(bankListEntity.getEnable(), "0")) {
                bankVersionIds.add(bankListEntity.getNumber());
            }
        }
        return bankVersionIds;
    }

    protected void submit(DownloadListTask task) {
        submit(task.getId(), task.getCustomNo(), task.getBankVersionId(), task.getBankLoginId(), task.getAccNo(),
                LocalDateUtil.formatDate(task.getTransDate()), task.getBatchNo());
    }

    protected void submit(ReconciliationInfo task) {
        submit(task.getId(), task.getCustomNo(), task.getBankVersionId(), task.getBankLoginId(), task.getAccNo(),
                LocalDateUtil.formatDate(task.getTransDate()), null);
    }

    /**
     * Submits the TaskFactory task of this handler's name for the request made of these values
     * (taskId, accNo and batchNo may be null).
     */
    protected void submit(Long taskId, String customId, String bankVersionId, String bankLoginId, String accNo, String transDate, String batchNo) {
        ReceiptHandlerRequest receiptHandlerRequest = new ReceiptHandlerRequest();
        receiptHandlerRequest.setType(this.name);
        receiptHandlerRequest.setTaskId(taskId);
        receiptHandlerRequest.setCustomId(customId);
        receiptHandlerRequest.setBankVersion(bankVersionId);
        receiptHandlerRequest.setBankLoginId(bankLoginId);
        receiptHandlerRequest.setAccNo(accNo);
        receiptHandlerRequest.setTransDate(transDate);
        receiptHandlerRequest.setBatchSeqId(batchNo);
        TaskActuator task = TaskFactory.getTask(receiptHandlerRequest);
        EBThreadPools.getThreadPool(this.name, bankLoginId, customId).submit(task);
    }
}
