package kd.ebg.receipt.business.receipt.query;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginReceiptProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.data.Page;
import kd.ebg.receipt.common.model.data.Pageable;
import kd.ebg.receipt.common.model.data.Sort;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 文件回单查询: answers a receipt query from what the receipt tasks stored instead of asking the bank.
 * Every file downloaded for the account over the date range becomes one row (file name, the link of
 * the uploaded copy once there is one, date yyyyMMdd); only tasks that reached FINISH are read, and
 * the complete flag is 1 when every day of the range has such a task.
 *
 * <p>Chosen for receipt queries (not reconciliation ones, see FileReconciliationImpl) when the bank
 * version fetches receipts as files, and for message-format versions whenever the bank's own query
 * (010/021 ReceiptImpl) declines: asynchronous download on and a caller other than SYSTEM_RECEIPT_API.
 */
public class FileReceiptImpl implements IReceipt {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileReceiptImpl.class);

    /**
     * Header biz type of reconciliation queries (ReconciliationMethod's bizName); the service sets it.
     */
    static final String RECONCILIATION_BIZ_TYPE = "reconciliation";

    /**
     * Header sub biz type both page methods set.
     */
    static final String PAGE_SUB_BIZ_TYPE = "receiptPage";

    /**
     * fileFlag of a row that stands for a file; the message-format queries answer "0".
     */
    static final String FILE_FLAG = "1";

    private static final String SYSTEM_RECEIPT_API = "SYSTEM_RECEIPT_API";

    private static final String ASYNC_DOWNLOAD_OFF = "关闭";

    public FileReceiptImpl() {
    }

    @Override
    public String getDeveloper() {
        return "receipt-dev";
    }

    @Override
    public String getBizCode() {
        return "FILE_RECEIPT_QUERY";
    }

    @Override
    public String getBizDesc() {
        return "文件回单查询";
    }

    /**
     * The complement of the message-format ReceiptImpl.match, so the two never answer the same query
     * whatever order a bank version lists them in.
     */
    @Override
    public boolean match(ReceiptRequest request) {
        if (request == null || request.getHeader() == null || isReconciliation(request)) {
            return false;
        }
        if (RequestContextUtils.receiptFormatIsFile()) {
            return true;
        }
        BankLoginReceiptProperties properties = EBConfigBuilder.getInstance()
                .buildConfig(BankLoginReceiptProperties.class, request.getHeader().getBankLoginID());
        if (properties != null && ASYNC_DOWNLOAD_OFF.equals(properties.getIsNSyncDownloadReceipt())) {
            return false;
        }
        return !SYSTEM_RECEIPT_API.equals(request.getHeader().getClientName());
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

        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        List<DownloadListTask> tasks = downloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo,
                request.getHeader().getBankVersionID(), startDate, endDate);
        List<Long> taskIds = new ArrayList<>(tasks.size());
        Set<LocalDate> finishedDates = new HashSet<>(16);
        for (DownloadListTask task : tasks) {
            if (isOwnFinishedTask(task.getCustomNo(), task.getStatus(), customId)) {
                taskIds.add(task.getId());
                finishedDates.add(task.getTransDate());
            }
        }
        boolean complete = true;
        for (LocalDate date = startDate; complete && !date.isAfter(endDate); date = date.plusDays(1)) {
            complete = finishedDates.contains(date);
        }

        DownloadListDetailRepository detailRepository = SpringContextUtil.getBean(DownloadListDetailRepository.class);
        List<DownloadListDetail> details;
        long totalCount;
        PageRequest pageRequest = PageRequest.of(request);
        if (pageRequest != null) {
            Page<DownloadListDetail> page = detailRepository.findByRefidInAndAccNoPage(taskIds, accNo, pageRequest);
            details = page.getContent();
            totalCount = page.getTotalElements();
        } else {
            details = detailRepository.findByRefidInAndAccNo(taskIds, accNo);
            details.sort(Comparator.comparing(DownloadListDetail::getTransDate, Comparator.nullsLast(Comparator.naturalOrder()))
                    .thenComparing(DownloadListDetail::getId, Comparator.nullsLast(Comparator.naturalOrder())));
            totalCount = details.size();
        }

        List<ReceiptInfo> receiptInfos = new ArrayList<>(details.size());
        for (DownloadListDetail detail : details) {
            JSONObject json = fileJson(detail.getFileName(), detail.getUploadFileName());
            // The transaction detail the match stage paired the receipt with, when it did.
            json.put("detailNo", detail.getDetailNo());
            json.put("detailId", detail.getDetailId());
            ReceiptInfo receiptInfo = newReceiptInfo(request, detail.getTransDate(), detail.getFileName(), json);
            receiptInfo.setReceiptNo(detail.getDetailNo());
            receiptInfos.add(receiptInfo);
        }
        logger.info("文件回单查询-账号：{} 日期：{}~{} 完成任务数：{} 回单数：{}/{}", accNo, startDate, endDate, taskIds.size(),
                receiptInfos.size(), totalCount);
        return newResponse(receiptInfos, complete, pageRequest, totalCount);
    }

    static boolean isReconciliation(ReceiptRequest request) {
        return RECONCILIATION_BIZ_TYPE.equals(request.getHeader().getBizType());
    }

    /**
     * A FINISH task of the query's tenant; with no tenant in the context every tenant's task counts.
     */
    static boolean isOwnFinishedTask(String taskCustomNo, Integer status, String customId) {
        return (customId == null || customId.equals(taskCustomNo))
                && Objects.equals(status, TaskStatusEnum.FINISH.getId());
    }

    /**
     * The row's JSON: the file name and the link of the uploaded copy (absent until uploaded).
     */
    static JSONObject fileJson(String fileName, String uploadFileName) {
        JSONObject json = new JSONObject(true);
        json.put("fileName", fileName);
        json.put("uploadFileName", uploadFileName);
        return json;
    }

    /**
     * One row for a stored file: account fields from the request's account and the file name as the
     * bill key.
     */
    static ReceiptInfo newReceiptInfo(ReceiptRequest request, LocalDate transDate, String fileName, JSONObject json) {
        ReceiptInfo receiptInfo = new ReceiptInfo();
        receiptInfo.setAccNo(request.getAccNo());
        BankAcnt acnt = request.getHeader().getAcnt();
        if (acnt != null) {
            receiptInfo.setAccName(acnt.getAccName());
            receiptInfo.setBankName(acnt.getBankName());
            receiptInfo.setCurrency(acnt.getCurrency());
        }
        receiptInfo.setTransDate(transDate == null ? null : transDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        receiptInfo.setEbillKey(fileName);
        receiptInfo.setFileFlag(FILE_FLAG);
        receiptInfo.setJson(json.toJSONString());
        return receiptInfo;
    }

    /**
     * Unpaged answers report all rows as one last page.
     */
    static ReceiptResponseEB newResponse(List<ReceiptInfo> receiptInfos, boolean complete, PageRequest pageRequest, long totalCount) {
        ReceiptResponseEB response = new ReceiptResponseEB();
        response.setCompleteFlag(complete ? 1 : 0);
        response.setFileFlag(FILE_FLAG);
        response.setReceiptInfos(receiptInfos);
        response.setTotalCount((int) totalCount);
        if (pageRequest != null) {
            response.setPageNum(pageRequest.pageNum);
            response.setPageSize(pageRequest.getPageSize());
            response.setLastPage((long) pageRequest.pageNum * pageRequest.getPageSize() >= totalCount);
        } else {
            response.setPageNum(1);
            response.setPageSize(receiptInfos.size());
            response.setLastPage(true);
        }
        return response;
    }

    /**
     * The page a paged query asks for, by date then id. pageNum counts from 1 (less is the first
     * page); the repositories count from 0.
     */
    static class PageRequest implements Pageable {

        private final int pageNum;

        private final int pageSize;

        private PageRequest(int pageNum, int pageSize) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }

        /**
         * Null unless the page methods marked the query and it names a page size.
         */
        static PageRequest of(ReceiptRequest request) {
            if (!PAGE_SUB_BIZ_TYPE.equals(request.getHeader().getSubBizType()) || request.getPageSize() <= 0) {
                return null;
            }
            return new PageRequest(Math.max(request.getPageNum(), 1), request.getPageSize());
        }

        @Override
        public int getPageNumber() {
            return pageNum - 1;
        }

        @Override
        public int getPageSize() {
            return pageSize;
        }

        @Override
        public Sort getSort() {
            return new Sort(Arrays.asList(new Sort.Order(Sort.Direction.ASC, "trans_date"),
                    new Sort.Order(Sort.Direction.ASC, "id")));
        }
    }
}
