/*
 * Links the receipt download flow to its Spring-managed services, looking each bean up on every
 * call rather than caching it. The two instance queries read the tenant from EBContext. The first
 * decides which receipt accounts still need a download task for a date, and the second finds the
 * day's task for one account. handleReceiptInfo takes the tenant explicitly. It gets a distributed
 * access object and then inserts or refreshes the per-tenant, per-bank-version, per-day
 * EBCReceiptInfo statistics. isPullRecordByCustomIdTransDateAndAccNo checks whether transaction
 * detail sync ran for that day and turns any error into false.
 */
package kd.ebg.receipt.common.framework.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.receipt.DistributedReceiptAccessManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.BankAcntService;
import kd.ebg.receipt.common.framework.services.BankLoginService;
import kd.ebg.receipt.common.framework.services.BankVersionService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoService;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailSyncRecord;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.EBCReceiptInfo;
import kd.ebg.receipt.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 回单通用工具类
 */
public class ReceiptCommonAipUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptCommonAipUtil.class);

    public BankVersionService getBankVersionService() {
        return SpringContextUtil.getBean(BankVersionService.class);
    }

    public BankLoginService getBankLoginService() {
        return SpringContextUtil.getBean(BankLoginService.class);
    }

    public DownloadTaskService getDownloadTaskService() {
        return SpringContextUtil.getBean(DownloadTaskService.class);
    }

    public DownloadListDetailService getDownloadListDetailService() {
        return SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    public BankAcntService getBankAcntService() {
        return SpringContextUtil.getBean(BankAcntService.class);
    }

    /**
     * @param bankVersionId
     * @param bankLoginId
     * @param transDate
     * @return 过滤已经存在的下载任务
     */
    public List<BankAcnt> getNeedCreateTaskBankAcntList(String bankVersionId, String bankLoginId, LocalDate transDate) {
        // The tenant comes from the thread's EBContext, so callers must have a context set.
        String customID = EBContext.getContext().getCustomID();
        List<BankAcnt> bankAcntList = getBankAcntService().findByBankVersionIdAndBankLoginIdAndHasReceipt(bankVersionId, bankLoginId, true);
        // Keeps only accounts whose hasReceipt flag is true, on top of the repository filter.
        List<BankAcnt> receiptAccountList = bankAcntList.stream()
                .filter(item -> item.getHasReceipt())
                .collect(Collectors.toList());
        // 特殊处理：CCB_DC、ICBC_CMP 不过滤已存在任务的账号
        if (bankVersionId.equals("CCB_DC") || bankVersionId.equals("ICBC_CMP")) {
            // For these two bank versions every receipt account is returned, even if a task
            // already exists; bankVersionId must be non-null because equals is called on it.
            return receiptAccountList;
        }
        // Existing tasks are scoped by bank version, date and tenant, and only their account
        // numbers are used below.
        List<DownloadListTask> receiptDownloadTaskEntityList = getDownloadTaskService().findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, customID);
        //过滤掉已经存在的任务
        List<String> exitTaskOfbankAcntList = receiptDownloadTaskEntityList.stream()
                .map(item -> item.getAccNo())
                .collect(Collectors.toList());
        //当前勾选  - 已经存在的账户 = 需要创建任务的账号
        List<BankAcnt> needCreateTaskBankAcntList = receiptAccountList.stream()
                .filter(item -> !exitTaskOfbankAcntList.contains(item.getAccNo()))
                .collect(Collectors.toList());

        // Example: receipt accounts A, B and C, with a task already present for B, gives [A, C].
        return needCreateTaskBankAcntList;
    }

    /**
     * 根据账号查询任务
     *
     * @param accNo
     * @param bankVersionId
     * @param transDate
     * @return
     */
    public DownloadListTask getTaskByAccNoAndTransDate(String accNo, String bankVersionId, LocalDate transDate) {
        String customID = EBContext.getContext().getCustomID();
        //查询交易日当天的任务
        List<DownloadListTask> downloadListTasks = getDownloadTaskService().findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        // Tasks are matched on customNo equal to the context tenant, and for each task
        // getCustomNo() is dereferenced.
        List<DownloadListTask> resultList = downloadListTasks.stream()
                .filter(item -> item.getCustomNo().equals(customID))
                .collect(Collectors.toList());
        // When several tasks match, the first in service order is returned; null means no task
        // exists for that day.
        if (resultList.size() > 0) {
            return resultList.get(0);
        }
        return null;
    }

    /**
     * 保存或者更新回单统计
     *
     * @param customId
     * @param bankVersionId
     * @param requestSeqID
     * @param transDate
     */
    public static void handleReceiptInfo(String customId, String bankVersionId, String requestSeqID, LocalDate transDate) {
        // With updTaskNum false, a newly created record starts with taskNum 0 instead of counting
        // existing tasks.
        handleReceiptInfo(customId, bankVersionId, requestSeqID, transDate, false);
    }

    /**
     * 保存或更新回单信息 加分布式锁  回单子任务加一个updTaskNum判断标示，是否需要添加任务数量
     */
    public static void handleReceiptInfo(String customId, String bankVersionId, String requestSeqID, LocalDate transDate, boolean updTaskNum) {
        int receiptAcntCount = 0;
        BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);
        // The receipt account count is taken before the access is obtained and is written on both
        // the insert and update paths.
        receiptAcntCount = bankAcntService.selectReceiptAcntCountByCustomIdAndBankVersion(customId, bankVersionId);
        EBCReceiptInfoService ebcReceiptInfoService = SpringContextUtil.getBean(EBCReceiptInfoService.class);
        DownloadTaskService receiptDownloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        //分布式锁
        DistributedReceiptAccessManager distributedReceiptAccessManager = SpringContextUtil.getBean(DistributedReceiptAccessManager.class);
        // A missing manager bean and a null access object both end in the same ReceiptException,
        // so nothing is written in either case.
        if (distributedReceiptAccessManager != null) {
            FEPAccess access = distributedReceiptAccessManager.getAccess(customId, bankVersionId, bankVersionId);
            if (Objects.nonNull(access)) {
                EBCReceiptInfo ebcReceiptInfo = ebcReceiptInfoService.findByCustomIdAndTransDateAndBankVersionId(customId, transDate, bankVersionId);
                // No record for tenant, date and bank version yet, so one is inserted with this
                // call's request sequence as batch number.
                if (ebcReceiptInfo == null)   //新增处理
                {
                    ebcReceiptInfo = new EBCReceiptInfo();
                    ebcReceiptInfo.setBatchNo(requestSeqID);
                    ebcReceiptInfo.setEbcTransDate(transDate);
                    ebcReceiptInfo.setBankVersionId(bankVersionId);
                    ebcReceiptInfo.setReceiptAcntNum(receiptAcntCount);
                    if (updTaskNum) {
                        List<DownloadListTask> existTask = receiptDownloadTaskService.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, customId);//查询任务，是否大于0
                        // A null task list counts as zero tasks.
                        ebcReceiptInfo.setTaskNum(Objects.nonNull(existTask) ? existTask.size() : 0);
                    } else {
                        ebcReceiptInfo.setTaskNum(0);
                    }
                    ebcReceiptInfo.setFileNum(0);
                    ebcReceiptInfo.setCustomNo(customId);
                    ebcReceiptInfo.setModifytime(LocalDateTime.now());
                    // A new record always starts incomplete with zero files, however many tasks
                    // exist.
                    ebcReceiptInfo.setCompeletedFlag(0);
                    ebcReceiptInfoService.save(ebcReceiptInfo);
                } else   //更新处理
                {
                    // Receipt account count and modify time are refreshed on every update, even
                    // when the task list is null.
                    ebcReceiptInfo.setReceiptAcntNum(receiptAcntCount);
                    ebcReceiptInfo.setModifytime(LocalDateTime.now());
                    DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
                    List<DownloadListTask> existTask = receiptDownloadTaskService.findByBankVersionIDAndTransDateAndCustomId(bankVersionId, transDate, customId);
                    // When the task list is null, taskNum, the completed flag and fileNum keep
                    // their stored values.
                    if (existTask != null) {
                        ebcReceiptInfo.setTaskNum(existTask.size());
                        // Completed is 1 only when every task has status FINISH. Example: 3 tasks
                        // with 2 finished gives 0, while an empty list gives 0 == 0 and so 1.
                        List<DownloadListTask> finishTaskList = existTask.stream().filter(o -> o.getStatus().intValue() == TaskStatusEnum.FINISH.getId()).collect(Collectors.toList());
                        if (finishTaskList.size() != existTask.size()) {
                            ebcReceiptInfo.setCompeletedFlag(0);
                        } else {
                            ebcReceiptInfo.setCompeletedFlag(1);
                        }
                        List<DownloadListDetail> downloadListDetails = downloadListDetailService.findByCustomIdAndBankVersionAndTransDate(customId, bankVersionId, transDate);
                        // fileNum is the number of download detail rows for tenant, bank version
                        // and date.
                        ebcReceiptInfo.setFileNum(downloadListDetails.size());
                    }
                    ebcReceiptInfoService.update(ebcReceiptInfo);
                }
            } else {
                throw new ReceiptException("修改回单信息-获取回单分布式锁失败");
            }
        } else {
            throw new ReceiptException("修改回单信息-获取回单分布式锁失败");
        }
    }

    /**
     * 判断在银企联交易明细中查询是否存在拉取记录
     *
     * @param customID  租户号
     * @param transDate 交易日期
     * @param accNo     银行账号
     * @return
     */
    public static boolean isPullRecordByCustomIdTransDateAndAccNo(String customID, LocalDate transDate, String accNo) {
        // Any exception, including a failed bean lookup, is logged and yields false, so callers
        // cannot tell an error from a missing record.
        try {
            DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
            // Passing transDate as both bounds restricts the check to sync records of that single
            // day.
            List<DetailSyncRecord> records = detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDateBetween(customID, accNo, transDate, transDate);
            return records.size() > 0;
        } catch (Exception e) {
            logger.info("查询交易明细同步记录异常：{}", e.getMessage());
            logger.error("查询交易明细同步记录异常：", e);
            return false;
        }
    }
}
