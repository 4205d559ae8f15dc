/*
 * Runs one reconciliation download task under a per-task distributed lock. preTask fills the
 * thread's EBContext and takes the lock, returning false when another holder has it; afterTask
 * releases the lock and clears the context. subProcess rereads the task, runs the list stage
 * unless the task is already COMPLETED, then runs the download stage. After each handler call it
 * merges the returned details into the stored ones through saveDetails. Every status change is
 * stored at once, and any exception from either stage or the file check ends in one catch that
 * hands the task to TaskRedoUtil and stores it.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dlock.DLock;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.impl.task.TaskRedoUtil;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Downloads one reconciliation task through its bank version's IBankReconciliationHandle
 * implementations, as the receipt DownLoadTask does: CREATE or RETRYING → PROCESSING → COMPLETED
 * (a handler whose isBreak() is true stops the run there), then DOWNLOADING → DOWNLOADED. The
 * handlers get the task and its stored details in the request. Reconciliation has no integrity or
 * match stage: a task whose details all have their files (or are uploaded) is FINISH; one with
 * files missing, or whose handlers failed, goes to RETRYING or FAILED (TaskRedoUtil).
 */
public class DownLoadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(DownLoadTask.class);

    /**
     * COMPLETED is a start state because a run whose list stage broke off leaves the task
     * COMPLETED, and the next run picks it up at the download stage.
     */
    private static final List<Integer> START_STATUS = Arrays.asList(TaskStatus.CREATE.getId(),
            TaskStatus.COMPLETED.getId(), TaskStatus.RETRYING.getId());

    private ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
    private ReconciliationDownloadListDetailService reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);

    /**
     * Held from preTask to afterTask, so one run at a time reads and works the task.
     */
    private DLock taskLock;

    public DownLoadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean match() {
        return ReconciliationHandlerType.DOWNLOAD.getName().equals(receiptHandlerRequest.getType());
    }

    @Override
    public boolean preTask() {
        // The task id names both log sequence IDs and the lock key.
        String taskId = String.valueOf(receiptHandlerRequest.getTaskId());
        EBContext.setContext(EBContext.builder().customID(receiptHandlerRequest.getCustomId())
                .bankLoginID(receiptHandlerRequest.getBankLoginId())
                .bankVersionID(receiptHandlerRequest.getBankVersion())
                .logBizSeqID(taskId).logRequestSeqID(taskId)
                .bizName("receipt")
                .build());
        EBContext.getContext().setType(ReconciliationHandlerType.DOWNLOAD.getName());
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(receiptHandlerRequest.getAccNo());
        EBContext.getContext().setBankAcnt(bankAcnt);
        // One lock per task id, so runs on different tasks don't block each other.
        taskLock = DLock.create(CosmicCache.appendAccountId("reconciliation_download_task_" + taskId), "对账单下载任务锁");
        // A run that can't get the lock is skipped rather than queued.
        if (!taskLock.tryLock()) {
            logger.info("对账单任务{}正由另一次调度处理，跳过", taskId);
            EBContext.destroy();
            return false;
        }
        return true;
    }

    @Override
    public void subProcess() {
        Long taskId = receiptHandlerRequest.getTaskId();
        // Read only once the lock is held, so the status reflects any run that finished before. A
        // missing task, or one in another status such as FINISH or FAILED, is left alone.
        ReconciliationInfo task = reconciliationDownloadTaskService.findById(taskId);
        if (task == null || !START_STATUS.contains(task.getStatus())) {
            logger.info("对账单任务{}不在待下载状态，跳过", taskId);
            return;
        }
        try {
            // Inside the try, so a bank version with no handlers fails the task through the catch.
            List<Class<? extends IBankService>> handleClasses = getHandleClasses(task.getBankVersionId());
            if (task.getStatus() != TaskStatus.COMPLETED.getId()) {
                updateStatus(task, TaskStatus.PROCESSING);
                // Before a fresh list fetch, only details already uploaded are kept, so
                // saveDetails can match them again by file name.
                removeNotUploadedDetails(taskId);
                boolean isBreak = callHandles(task, handleClasses, TaskStatus.PROCESSING);
                // COMPLETED is stored even when a handler broke off, so the next run goes straight
                // to downloading.
                updateStatus(task, TaskStatus.COMPLETED);
                if (isBreak) {
                    logger.info("对账单任务{}获取列表后终断，下次调度再下载", taskId);
                    return;
                }
            }
            updateStatus(task, TaskStatus.DOWNLOADING);
            // The return value is ignored here: a breaking handler in this stage only stops the
            // handlers after it.
            callHandles(task, handleClasses, TaskStatus.DOWNLOADING);
            updateStatus(task, TaskStatus.DOWNLOADED);
            // Read again so the check sees what the download handlers stored.
            List<ReconciliationDetail> details = reconciliationDownloadListDetailService.selectByRefId(taskId);
            List<String> missingFiles = new ArrayList<>(16);
            for (ReconciliationDetail detail : details) {
                // An uploaded file has left the local folder (ReconciliationUploadTask deletes it).
                if (!isUploaded(detail) && (EBGStringUtils.isEmpty(detail.getBankFilePath())
                        || !FileCommonUtils.getFileByPath(detail.getBankFilePath()).isFile())) {
                    // Example: of three details, one uploaded (no local file needed), one whose
                    // file exists and one with no file at its path, only the last is listed, and
                    // the exception below names one missing file.
                    missingFiles.add(detail.getFileName());
                }
            }
            if (!missingFiles.isEmpty()) {
                throw new ReceiptException("缺少" + missingFiles.size() + "个对账单文件" + missingFiles);
            }
            // The count includes uploaded details.
            task.setReconciliationNum(details.size());
            task.setExpmsg("");
            task.setCompleteTime(LocalDateTime.now());
            updateStatus(task, TaskStatus.FINISH);
        } catch (Exception e) {
            logger.error("对账单任务" + taskId + "下载失败", e);
            // Retrying follows the login's auto-retry setting. TaskRedoUtil sets RETRYING, a start
            // state that a later run takes up, or FAILED, and the task is then stored.
            TaskRedoUtil.fail(task, TaskRedoUtil.isAutoRetryDownload(task.getBankLoginId()),
                    "对账单下载失败：" + ReceiptExceptionUtil.formatException(e, 900));
            reconciliationDownloadTaskService.update(task);
        }
    }

    @Override
    public boolean afterTask() {
        taskLock.unlock();
        EBContext.destroy();
        return true;
    }

    private List<Class<? extends IBankService>> getHandleClasses(String bankVersionId) {
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        // A missing version, or one with no IBankReconciliationHandle implementations, throws;
        // subProcess turns this into a task failure.
        if (bankVersion == null) {
            throw new ReceiptException("银行版本" + bankVersionId + "还未开发回单模块");
        }
        List<Class<? extends IBankService>> handleClasses = bankVersion.getImplMap() == null ? null
                : bankVersion.getImplMap().get(IBankReconciliationHandle.class);
        if (handleClasses == null || handleClasses.isEmpty()) {
            throw new ReceiptException("该银行不支持对账单");
        }
        // The list order is the order the handlers run in each stage.
        return handleClasses;
    }

    private void updateStatus(ReconciliationInfo task, TaskStatus status) {
        task.setStatus(status.getId());
        // Stored on every change, so the saved status shows the stage the run reached.
        reconciliationDownloadTaskService.update(task);
    }

    /**
     * Runs each handler class in list order for one stage, and returns true when a matching
     * handler asks to break after its work.
     */
    private boolean callHandles(ReconciliationInfo task, List<Class<? extends IBankService>> handleClasses, TaskStatus stage) throws ReflectiveOperationException {
        for (Class<? extends IBankService> handleClass : handleClasses) {
            // A new instance per class and stage, made with the no-arg constructor; reflection
            // errors propagate to the catch in subProcess.
            IBankReconciliationHandle handle = (IBankReconciliationHandle) handleClass.getDeclaredConstructor().newInstance();
            // Built per handler, so each one gets the details as they are stored now.
            BankReconciliationHandleRequest request = BankReconciliationHandleRequest.builder()
                    .bankLoginId(task.getBankLoginId())
                    .bankVersionId(task.getBankVersionId())
                    .accNo(task.getAccNo())
                    .taskId(task.getId())
                    .taskStatus(stage.getId())
                    .transDate(task.getTransDate())
                    .type(ReconciliationHandlerType.DOWNLOAD.getName())
                    .details(reconciliationDownloadListDetailService.selectByRefId(task.getId()))
                    .task(task)
                    .build();
            if (!handle.match(request)) {
                continue;
            }
            logger.info("对账单任务{}-{}调用{}", task.getId(), stage.getEnName(), handleClass.getName());
            BankReconciliationResponseEB response = handle.doBiz(request);
            // A null or non-success response throws, so later handlers in the list don't run and
            // the task fails.
            if (response == null || response.getCode() != BankReconciliationResponseEB.ResultEnum.SUCCESS.getCode()) {
                throw new ReceiptException(handle.getBizCode() + "处理失败：" + (response == null ? "" : response.getMessage()));
            }
            // Saved before the break check, so a breaking handler's details are still kept.
            saveDetails(task, response.getData(), stage);
            if (handle.isBreak()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A task fetching its list again keeps only the details already uploaded.
     */
    private void removeNotUploadedDetails(Long taskId) {
        List<Long> ids = new ArrayList<>(16);
        for (ReconciliationDetail detail : reconciliationDownloadListDetailService.selectByRefId(taskId)) {
            if (!isUploaded(detail)) {
                ids.add(detail.getId());
            }
        }
        reconciliationDownloadListDetailService.deleteAll(ids);
    }

    /**
     * Stores the details as the receipt DownLoadTask does: same file name = same detail; when the
     * download handlers return files the list did not name, the stored details they left out are
     * removed.
     */
    private void saveDetails(ReconciliationInfo task, Object data, TaskStatus stage) {
        // Anything but a List, null included, stores nothing.
        if (!(data instanceof List)) {
            return;
        }
        List<ReconciliationDetail> stored = reconciliationDownloadListDetailService.selectByRefId(task.getId());
        Map<Long, ReconciliationDetail> storedById = new HashMap<>(stored.size() * 2);
        Map<String, ReconciliationDetail> storedByName = new HashMap<>(stored.size() * 2);
        for (ReconciliationDetail detail : stored) {
            storedById.put(detail.getId(), detail);
            // With duplicate file names, the later stored detail wins the name lookup.
            storedByName.put(detail.getFileName(), detail);
        }
        // Details take the status that ends their stage: COMPLETED after the list, DOWNLOADED
        // after the download.
        int status = stage == TaskStatus.PROCESSING ? TaskStatus.COMPLETED.getId() : TaskStatus.DOWNLOADED.getId();
        List<Long> returnedIds = new ArrayList<>(16);
        boolean hasNewFile = false;
        for (Object item : (List<?>) data) {
            ReconciliationDetail detail = (ReconciliationDetail) item;
            // A returned detail with an id is matched only by id, and one without an id by file
            // name; an id not among the stored details counts as new.
            ReconciliationDetail old = detail.getId() != null ? storedById.get(detail.getId()) : storedByName.get(detail.getFileName());
            if (old != null) {
                detail.setId(old.getId());
                // Upload flag and redo count are carried over when the handler leaves them null,
                // so an uploaded detail stays uploaded.
                if (detail.getUploadFlag() == null) {
                    detail.setUploadFlag(old.getUploadFlag());
                }
                if (detail.getUploadRedo() == null) {
                    detail.setUploadRedo(old.getUploadRedo());
                }
            } else {
                // Cleared so the save below inserts a new row.
                detail.setId(null);
                hasNewFile = true;
            }
            fill(task, detail, status);
            if (detail.getId() == null) {
                // returnedIds gathers the ids of every returned detail, new or updated, for the
                // cleanup below.
                returnedIds.add(reconciliationDownloadListDetailRepository.save(detail).getId());
            } else {
                reconciliationDownloadListDetailRepository.update(detail);
                returnedIds.add(detail.getId());
            }
        }
        // Only in the download stage, and only when a file new to the task came back, are stored
        // not-uploaded details the handlers left out deleted. Example: stored A and B, returned A
        // and C; C is new, so B goes. With A alone returned nothing is new, and B stays.
        if (stage == TaskStatus.DOWNLOADING && hasNewFile) {
            List<Long> replacedIds = new ArrayList<>(16);
            for (ReconciliationDetail detail : stored) {
                if (!returnedIds.contains(detail.getId()) && !isUploaded(detail)) {
                    replacedIds.add(detail.getId());
                }
            }
            reconciliationDownloadListDetailService.deleteAll(replacedIds);
        }
    }

    /**
     * Fills a detail from its task before it is stored. Task link, tenant, version, login, status
     * and completion time are always set here; the other fields keep what the handler set and are
     * only defaulted when empty.
     */
    private static void fill(ReconciliationInfo task, ReconciliationDetail detail, int status) {
        detail.setRefid(task.getId());
        detail.setCustomNo(task.getCustomNo());
        detail.setBankVersionId(task.getBankVersionId());
        detail.setBankLoginId(task.getBankLoginId());
        if (EBGStringUtils.isEmpty(detail.getAccNo())) {
            detail.setAccNo(task.getAccNo());
        }
        if (detail.getTransDate() == null) {
            detail.setTransDate(task.getTransDate());
        }
        // Without a path, the file goes under the reconciliation backup folder for the version,
        // the detail's account and its date, which the two defaults above have just filled if they
        // were empty.
        if (EBGStringUtils.isEmpty(detail.getBankFilePath())) {
            String bakPath = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(task.getBankVersionId(), detail.getAccNo(),
                    LocalDateUtil.formatDate(detail.getTransDate()));
            detail.setBankFilePath(bakPath + File.separator + detail.getFileName());
        }
        // New details start not uploaded, with no upload redos.
        if (detail.getUploadFlag() == null) {
            detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
        }
        if (detail.getUploadRedo() == null) {
            detail.setUploadRedo(0);
        }
        detail.setStatus(status);
        detail.setCompleteTime(LocalDateTime.now());
    }

    private static boolean isUploaded(ReconciliationDetail detail) {
        // A null flag counts as not uploaded.
        return detail.getUploadFlag() != null && detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId();
    }
}
