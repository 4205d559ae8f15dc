/*
 * Answers a reconciliation-statement query for one account and date range. queryReceipt reads the
 * account's reconciliation download tasks for the bank version and keeps the current tenant's
 * finished ones. It works out whether every day or month of the range is covered, then loads the
 * statement file details of the kept tasks, paged or sorted, and turns each one into a
 * ReceiptInfo. Ownership checks, paging, file JSON and the response shape all come from
 * FileReceiptImpl's static helpers, so both query kinds answer alike.
 */
package kd.ebg.receipt.business.receipt.query;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.data.Page;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 文件对账单查询: the reconciliation twin of FileReceiptImpl. ReconciliationMethod resolves IReceipt
 * too, so this one takes the queries whose header biz type is "reconciliation" and FileReceiptImpl
 * the others. Statements come from the reconciliation tasks that reached FINISH; with monthly
 * statements (the login's isMonthReconciliation "是") a task is dated on the first of its month, so
 * the months the range touches are read and each must be finished for the complete flag.
 */
public class FileReconciliationImpl implements IReceipt {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileReconciliationImpl.class);

    /**
     * Only this exact value of isMonthReconciliation turns on monthly mode; any other value, or no
     * settings for the login, means daily.
     */
    private static final String YES = "是";

    public FileReconciliationImpl() {
    }

    @Override
    public String getDeveloper() {
        return "receipt-dev";
    }

    @Override
    public String getBizCode() {
        return "FILE_RECONCILIATION_QUERY";
    }

    @Override
    public String getBizDesc() {
        return "文件对账单查询";
    }

    @Override
    public boolean match(ReceiptRequest request) {
        // A request without a header is refused here, before the shared biz-type check is asked.
        return request != null && request.getHeader() != null && FileReceiptImpl.isReconciliation(request);
    }

    @Override
    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        return queryReceipt(request);
    }

    @Override
    public ReceiptResponseEB queryReceipt(ReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        String customId = EBContext.getContext().getCustomID();
        BankReconciliationProperties properties = EBConfigBuilder.getInstance()
                .buildConfig(BankReconciliationProperties.class, request.getHeader().getBankLoginID());
        boolean monthly = properties != null && YES.equals(properties.getIsMonthReconciliation());
        // A monthly task is dated on the first of its month, so the read must start there: for
        // 2024-03-15..2024-04-10 tasks are read from 2024-03-01, which picks up March's statement.
        LocalDate taskStartDate = monthly ? startDate.withDayOfMonth(1) : startDate;

        ReconciliationDownloadTaskService taskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        // This query is not limited by tenant; other tenants' tasks are dropped in the loop below.
        List<ReconciliationInfo> tasks = taskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo,
                request.getHeader().getBankVersionID(), taskStartDate, endDate);
        List<Long> taskIds = new ArrayList<>(tasks.size());
        Set<LocalDate> finishedDates = new HashSet<>(16);
        Set<YearMonth> finishedMonths = new HashSet<>(4);
        for (ReconciliationInfo task : tasks) {
            // Null tasks are skipped; the shared helper decides from customNo, status and the
            // context's tenant whether a task counts.
            if (task != null && FileReceiptImpl.isOwnFinishedTask(task.getCustomNo(), task.getStatus(), customId)) {
                taskIds.add(task.getId());
                // A finished task without a date still contributes its files, but it covers no day
                // or month for the complete flag.
                if (task.getTransDate() != null) {
                    finishedDates.add(task.getTransDate());
                    finishedMonths.add(YearMonth.from(task.getTransDate()));
                }
            }
        }
        boolean complete = true;
        if (monthly) {
            // For 2024-03-15..2024-04-10 the months 2024-03 and 2024-04 are checked; a finished
            // task dated anywhere in a month covers that month, and the loop stops at the first
            // uncovered one.
            for (YearMonth month = YearMonth.from(startDate); complete && !month.isAfter(YearMonth.from(endDate)); month = month.plusMonths(1)) {
                complete = finishedMonths.contains(month);
            }
        } else {
            // Every calendar day from startDate to endDate inclusive needs its own finished task;
            // a range with startDate after endDate checks nothing and stays complete.
            for (LocalDate date = startDate; complete && !date.isAfter(endDate); date = date.plusDays(1)) {
                complete = finishedDates.contains(date);
            }
        }

        ReconciliationDownloadListDetailRepository detailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        List<ReconciliationDetail> details;
        long totalCount;
        FileReceiptImpl.PageRequest pageRequest = FileReceiptImpl.PageRequest.of(request);
        // A null page request means no paging was asked for, so all details are read and sorted
        // here.
        if (pageRequest != null) {
            Page<ReconciliationDetail> page = detailRepository.findByRefidInAndAccNoPage(taskIds, accNo, pageRequest);
            details = page.getContent();
            totalCount = page.getTotalElements();
        } else {
            details = detailRepository.findByRefidInAndAccNo(taskIds, accNo);
            // Orders by transaction date, then id, with nulls last, so an unpaged answer comes in
            // a fixed order.
            details.sort(Comparator.comparing(ReconciliationDetail::getTransDate, Comparator.nullsLast(Comparator.naturalOrder()))
                    .thenComparing(ReconciliationDetail::getId, Comparator.nullsLast(Comparator.naturalOrder())));
            totalCount = details.size();
        }

        List<ReceiptInfo> receiptInfos = new ArrayList<>(details.size());
        for (ReconciliationDetail detail : details) {
            // Each detail becomes one entry carrying its date, its file name and a file JSON built
            // from the file name and the uploaded file name.
            receiptInfos.add(FileReceiptImpl.newReceiptInfo(request, detail.getTransDate(), detail.getFileName(),
                    FileReceiptImpl.fileJson(detail.getFileName(), detail.getUploadFileName())));
        }
        logger.info("文件对账单查询-账号：{} 日期：{}~{} 按月：{} 完成任务数：{} 对账单数：{}/{}", accNo, startDate, endDate, monthly,
                taskIds.size(), receiptInfos.size(), totalCount);
        // The complete flag comes from the whole range and the task list, not from the page
        // returned.
        return FileReceiptImpl.newResponse(receiptInfos, complete, pageRequest, totalCount);
    }
}
