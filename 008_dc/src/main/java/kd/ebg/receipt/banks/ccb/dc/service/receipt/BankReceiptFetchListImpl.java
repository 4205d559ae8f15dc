/*
 * Handles receipt tasks in the processing state by building the list of receipt files to download
 * for one account and transaction date. It first asks the bank for the number of pages, then
 * queries each page for receipt entries. For each entry it queries the bank file name by the
 * entry's INNER_NO. Each entry becomes a DownloadListDetail that carries the bank file name as its
 * link and a generated local PDF name. Any failure, an empty page or an empty overall list ends
 * the task with a ReceiptException.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptListQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptNameQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptPageNumQueryApiImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * @description 获取回单文件列表
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;

    /**
     * Looks the service up from the Spring context on each call; the request argument is unused
     * and the field is not read in this class.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String accNo = request.getAccNo();// accNo
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        // The tenant id is used only in the log line.
        String customId = EBContext.getContext().getCustomID();
        logger.info("中国建设银行外联版-获取回单文件列表-租户号-{}-调度账号:{} bankLoginId:{}", customId, accNo, bankLoginId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        try {
            logger.info("中国建设银行外联版-调度账号:{} 调度日期：{}", accNo, LocalDateUtil.formatDate(transDate));
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder()
                    .accNo(accNo)
                    .transDate(transDate)
                    .build();
            IBankReceipt iBankReceipt = new BankReceiptPageNumQueryApiImpl();
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest);
            // A page count of zero or less skips the loop, and the empty result is then rejected
            // after the try block.
            int pageNum = (Integer) receiptResponseEB.getData();
            // The compact date forms the middle part of every generated file name.
            String date = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            Map<String, String> params = null;
            List<Map<String, String>> returnList = new ArrayList<>(16);
            Map<String, String> returnValue = Maps.newHashMapWithExpectedSize(8);
            DownloadListDetail detail = null;
            Map<String, Integer> tempMap = Maps.newHashMapWithExpectedSize(8);
            // Pages are numbered from 1 through pageNum inclusive.
            for (int i = 1; pageNum > 0 && i <= pageNum; i++) {
                IBankReceipt bankReceiptListQueryApi = new BankReceiptListQueryApiImpl();
                HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(8);
                map.put("page", i + "");
                // The same request object is reused for every call, and its params map is replaced
                // before each one, so a page query and a name query never share parameters.
                receiptRequest.setParamsMap(map);
                BankReceiptResponseEB responseEB = (BankReceiptResponseEB) bankReceiptListQueryApi.doBiz(receiptRequest);
                returnList = (List<Map<String, String>>) responseEB.getData();
                // An empty page aborts the whole task, even if earlier pages returned entries.
                if (returnList.size() == 0) {
                    throw new ReceiptException("获取下载文件列表为空：请检查交易明细，如若存在，需等待任务自动重试下载");
                }
                for (int k = 0; k < returnList.size(); k++) {
                    returnValue = returnList.get(k);
                    String newFileName = accNo + "_" + date + "_" + returnValue.get("LOG_NO");
                    // tempMap counts repeats of one LOG_NO across all pages; for account A, date D
                    // and LOG_NO 7, three entries become A_D_7.pdf, A_D_7_0001.pdf and
                    // A_D_7_0002.pdf.
                    if (tempMap.containsKey(newFileName)) { //校验重复
                        int serial = tempMap.get(newFileName) + 1;
                        tempMap.put(accNo + "_" + date + "_" + returnValue.get("LOG_NO"), serial);
                        newFileName = newFileName + "_" + String.format("%04d", serial) + ".pdf";
                    } else {
                        tempMap.put(accNo + "_" + date + "_" + returnValue.get("LOG_NO"), 0);
                        newFileName = newFileName + ".pdf";
                    }
                    IBankReceipt bankReceiptNameQueryApi = new BankReceiptNameQueryApiImpl();
                    HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
                    paramMap.put("inner_no", returnValue.get("INNER_NO"));
                    receiptRequest.setParamsMap(paramMap);
                    // One extra bank call is made per entry to resolve the downloadable file name.
                    BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) bankReceiptNameQueryApi.doBiz(receiptRequest);
                    String filename = (String) bankReceiptResponseEB.getData();
                    detail = new DownloadListDetail();
                    detail.setFileLink(filename);
                    detail.setFileName(newFileName);
                    result.add(detail);
                }
            }
        } catch (Exception e) {
            // Every exception, including the empty-page ReceiptException above, is wrapped again
            // here with a generic prefix.
            logger.error("中国建设银行外联版-获取回单下载列表发生异常.", e.getMessage());
            String msg = "获取回单下载列表发生异常：" + e.getMessage();
            throw new ReceiptException(msg, e);
        }

        if (result.size() == 0) {
            throw new ReceiptException("中国建设银行外联版-本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Business code that identifies this handler.
        return "CCB_DC_RECEIPT_FETCH";
    }

    public String getBizDesc() {
        return "获取中国建设银行外联版回单文件列表";
    }

    public boolean isBreak() {
        return true;
    }
}
