package kd.ebg.receipt.business.receipt.impl.task;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dlock.DLock;
import kd.bos.id.ID;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.receipt.DistributedReceiptAccessManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Downloads one receipt task through its bank version's IBankReceiptHandle implementations. A task
 * in CREATE or RETRYING goes PROCESSING (fetch-list handlers) → COMPLETED, then DOWNLOADING
 * (download handlers) → DOWNLOADED; a task in COMPLETED starts at DOWNLOADING. When a matched
 * handler's isBreak() is true the task stops after it: it stays COMPLETED and downloads on a
 * later run. The details the handlers return are stored with refid = task id. Any failure sends
 * the task to RETRYING or FAILED (TaskRedoUtil).
 */
public class DownLoadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(DownLoadTask.class);

    /**
     * match_flag of a detail not matched yet (MatchStatusEnum names only the success).
     */
    static final int UN_MATCH = 0;

    private static final List<Integer> START_STATUS = Arrays.asList(TaskStatus.CREATE.getId(),
            TaskStatus.COMPLETED.getId(), TaskStatus.RETRYING.getId());

    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    private DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    private DownloadListDetailRepository downloadListDetailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);
    private EBCReceiptInfoJsonService ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);

    /**
     * Held from preTask to afterTask, so one run at a time reads and works the task.
     */
    private DLock taskLock;

    public DownLoadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean match() {
        return HandlerType.DOWNLOAD.getName().equals(receiptHandlerRequest.getType());
    }

    @Override
    public boolean preTask() {
        setTaskContext(receiptHandlerRequest, HandlerType.DOWNLOAD.getName());
        taskLock = DLock.create(CosmicCache.appendAccountId("receipt_download_task_" + receiptHandlerRequest.getTaskId()), "回单下载任务锁");
        if (!taskLock.tryLock()) {
            logger.info("回单任务{}正由另一次调度处理，跳过", receiptHandlerRequest.getTaskId());
            EBContext.destroy();
            return false;
        }
        return true;
    }

    @Override
    public void subProcess() {
        Long taskId = receiptHandlerRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        // An earlier run may have taken the task on already (a concurrent one is kept out by the
        // task lock).
        if (task == null || !START_STATUS.contains(task.getStatus())) {
            logger.info("回单任务{}不在待下载状态，跳过", taskId);
            return;
        }
        // The bank login's front machine takes as many tasks at once as the version's concurrent
        // count allows; tasks of one login share its temporary folders.
        FEPAccess access = SpringContextUtil.getBean(DistributedReceiptAccessManager.class)
                .getAccess(task.getCustomNo(), task.getBankVersionId(), task.getBankLoginId());
        try {
            access.lock();
            List<Class<? extends IBankService>> handleClasses = getHandleClasses(task.getBankVersionId(), IBankReceiptHandle.class);
            if (task.getStatus() != TaskStatus.COMPLETED.getId()) {
                updateStatus(task, TaskStatus.PROCESSING);
                removeDetailsToFetchAgain(taskId);
                boolean isBreak = callHandles(task, handleClasses, TaskStatus.PROCESSING);
                updateStatus(task, TaskStatus.COMPLETED);
                if (isBreak) {
                    logger.info("回单任务{}获取列表后终断，下次调度再下载", taskId);
                    return;
                }
            }
            updateStatus(task, TaskStatus.DOWNLOADING);
            callHandles(task, handleClasses, TaskStatus.DOWNLOADING);
            task.setReceiptNum(downloadListDetailService.selectByRefId(taskId).size());
            task.setExpmsg("");
            task.setCompleteTime(LocalDateTime.now());
            updateStatus(task, TaskStatus.DOWNLOADED);
        } catch (Exception e) {
            logger.error("回单任务" + taskId + "下载失败", e);
            TaskRedoUtil.fail(task, TaskRedoUtil.isAutoRetryDownload(task.getBankLoginId()),
                    "回单下载失败：" + ReceiptExceptionUtil.formatException(e, 900));
            downloadTaskService.update(task);
        } finally {
            access.release();
        }
    }

    @Override
    public boolean afterTask() {
        taskLock.unlock();
        EBContext.destroy();
        return true;
    }

    /**
     * The thread's EBContext for a task of the request, with the task id as the log numbers.
     */
    static void setTaskContext(ReceiptHandlerRequest request, String type) {
        String taskId = String.valueOf(request.getTaskId());
        EBContext.setContext(EBContext.builder().customID(request.getCustomId())
                .bankLoginID(request.getBankLoginId())
                .bankVersionID(request.getBankVersion())
                .logBizSeqID(taskId).logRequestSeqID(taskId)
                .bizName("receipt").loggerBatchNo(taskId).loggerDetailNo(Sequence.gen16Sequence())
                .loggerBankNo(ID.genLongId() + "")
                .build());
        EBContext.getContext().setType(type);
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(request.getAccNo());
        EBContext.getContext().setBankAcnt(bankAcnt);
    }

    /**
     * The version's implementation classes of the handler interface, in the order the version
     * lists them.
     */
    static List<Class<? extends IBankService>> getHandleClasses(String bankVersionId, Class<?> handleInterface) {
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        if (bankVersion == null) {
            throw new ReceiptException("银行版本" + bankVersionId + "还未开发回单模块");
        }
        List<Class<? extends IBankService>> handleClasses = bankVersion.getImplMap() == null ? null
                : bankVersion.getImplMap().get(handleInterface);
        if (handleClasses == null || handleClasses.isEmpty()) {
            throw new ReceiptException("银行版本" + bankVersionId + "没有" + handleInterface.getSimpleName() + "实现");
        }
        return handleClasses;
    }

    private void updateStatus(DownloadListTask task, TaskStatus status) {
        task.setStatus(status.getId());
        downloadTaskService.update(task);
    }

    /**
     * Calls every handler of the stage that matches; true when one of them breaks off.
     */
    private boolean callHandles(DownloadListTask task, List<Class<? extends IBankService>> handleClasses, TaskStatus stage) throws ReflectiveOperationException {
        BankReceiptHandleRequest request = BankReceiptHandleRequest.builder()
                .bankLoginId(task.getBankLoginId())
                .bankVersionId(task.getBankVersionId())
                .accNo(task.getAccNo())
                .taskId(task.getId())
                .taskStatus(stage.getId())
                .transDate(task.getTransDate())
                .type(HandlerType.DOWNLOAD.getName())
                .build();
        for (Class<? extends IBankService> handleClass : handleClasses) {
            IBankReceiptHandle handle = (IBankReceiptHandle) handleClass.getDeclaredConstructor().newInstance();
            if (!handle.match(request)) {
                continue;
            }
            logger.info("回单任务{}-{}调用{}", task.getId(), stage.getEnName(), handleClass.getName());
            BankReceiptResponseEB response = handle.doBiz(request);
            if (response == null || response.getCode() != BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
                throw new ReceiptException(handle.getBizCode() + "处理失败：" + (response == null ? "" : response.getMessage()));
            }
            saveDetails(task, response.getData(), stage);
            if (handle.isBreak()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A task fetching its list again keeps only the details already matched and uploaded; the
     * others, with their receipt JSON, are rebuilt from the new list.
     */
    private void removeDetailsToFetchAgain(Long taskId) {
        List<Long> ids = new ArrayList<>(16);
        for (DownloadListDetail detail : downloadListDetailService.selectByRefId(taskId)) {
            if (!isMatchedAndUploaded(detail)) {
                ids.add(detail.getId());
            }
        }
        downloadListDetailService.deleteAll(ids);
        ebcReceiptInfoJsonService.deleteByDetailIdList(ids);
    }

    /**
     * Stores the details a handler returned. A detail without id takes the id of the task's
     * stored detail with the same file name, if any. When download handlers return files the list
     * did not name (a package unpacked into its files), the stored details they left out are the
     * package and are removed; otherwise a left-out detail stays undownloaded, for the integrity
     * check to find.
     */
    private void saveDetails(DownloadListTask task, Object data, TaskStatus stage) {
        if (!(data instanceof List)) {
            return;
        }
        List<DownloadListDetail> stored = downloadListDetailService.selectByRefId(task.getId());
        Map<Long, DownloadListDetail> storedById = new HashMap<>(stored.size() * 2);
        Map<String, DownloadListDetail> storedByName = new HashMap<>(stored.size() * 2);
        for (DownloadListDetail detail : stored) {
            storedById.put(detail.getId(), detail);
            storedByName.put(detail.getFileName(), detail);
        }
        int status = stage == TaskStatus.PROCESSING ? TaskStatus.COMPLETED.getId() : TaskStatus.DOWNLOADED.getId();
        List<Long> returnedIds = new ArrayList<>(16);
        boolean hasNewFile = false;
        for (Object item : (List<?>) data) {
            DownloadListDetail detail = (DownloadListDetail) item;
            DownloadListDetail old = detail.getId() != null ? storedById.get(detail.getId()) : storedByName.get(detail.getFileName());
            if (old != null) {
                detail.setId(old.getId());
                keepFlags(detail, old);
            } else {
                detail.setId(null);
                hasNewFile = true;
            }
            fill(task, detail, status);
            if (detail.getId() == null) {
                returnedIds.add(downloadListDetailRepository.save(detail).getId());
            } else {
                downloadListDetailRepository.update(detail);
                returnedIds.add(detail.getId());
            }
        }
        if (stage == TaskStatus.DOWNLOADING && hasNewFile) {
            List<Long> replacedIds = new ArrayList<>(16);
            for (DownloadListDetail detail : stored) {
                if (!returnedIds.contains(detail.getId()) && !isUploaded(detail)) {
                    replacedIds.add(detail.getId());
                }
            }
            downloadListDetailService.deleteAll(replacedIds);
            ebcReceiptInfoJsonService.deleteByDetailIdList(replacedIds);
        }
    }

    private static void keepFlags(DownloadListDetail detail, DownloadListDetail old) {
        if (detail.getMatchFlag() == null) {
            detail.setMatchFlag(old.getMatchFlag());
        }
        if (detail.getUploadFlag() == null) {
            detail.setUploadFlag(old.getUploadFlag());
        }
        if (detail.getUploadRedo() == null) {
            detail.setUploadRedo(old.getUploadRedo());
        }
        if (EBGStringUtils.isEmpty(detail.getBankFilePath())) {
            detail.setBankFilePath(old.getBankFilePath());
        }
    }

    /**
     * The task's keys on the detail; a detail with only a file name gets the account's backup
     * folder of the day as its folder.
     */
    private static void fill(DownloadListTask task, DownloadListDetail detail, int status) {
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
        if (EBGStringUtils.isEmpty(detail.getBankFilePath())) {
            String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), detail.getAccNo(),
                    LocalDateUtil.formatDate(detail.getTransDate()));
            detail.setBankFilePath(bakPath + File.separator + detail.getFileName());
        }
        if (detail.getMatchFlag() == null) {
            detail.setMatchFlag(UN_MATCH);
        }
        if (detail.getUploadFlag() == null) {
            detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
        }
        if (detail.getUploadRedo() == null) {
            detail.setUploadRedo(0);
        }
        detail.setStatus(status);
        detail.setCompleteTime(LocalDateTime.now());
    }

    private static boolean isUploaded(DownloadListDetail detail) {
        return detail.getUploadFlag() != null && detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId();
    }

    private static boolean isMatchedAndUploaded(DownloadListDetail detail) {
        return isUploaded(detail) && detail.getMatchFlag() != null && detail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId();
    }
}
