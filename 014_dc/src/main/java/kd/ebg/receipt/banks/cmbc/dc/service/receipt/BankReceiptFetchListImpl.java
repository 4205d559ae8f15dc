/*
 * Builds the list of receipt files for a task in PROCESSING status. doBiz asks
 * BankReceiptQueryImpl for page 1 and follows the pages until one comes back empty. It turns each
 * CmbcFileInfo into a DownloadListDetail that carries the bank link and the local file name. These
 * details are what BankReceiptDownloadImpl later reads back by task id. An empty list makes the
 * task fail rather than move on.
 */
package kd.ebg.receipt.banks.cmbc.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cmbc.dc.service.receipt.api.BankReceiptQueryImpl;
import kd.ebg.receipt.banks.cmbc.dc.service.receipt.info.CmbcFileInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 民生银行回单文件列表获取
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);


    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Matches only PROCESSING tasks, the step before the download handler's DOWNLOADING state.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        List<DownloadListDetail> result = new ArrayList<>(16);
        //从page1开始获取全部分页的文件信息
        Map<String, CmbcFileInfo> fileInfoMap = getFileInfoMap(accNo, transDate, 1);
        for (Map.Entry<String, CmbcFileInfo> entry : fileInfoMap.entrySet()) {
            CmbcFileInfo info = entry.getValue();
            DownloadListDetail detail = new DownloadListDetail();
            // The link keeps the bank's SEPERATOR-joined inquiry number and file name, which the
            // download step splits apart again.
            detail.setFileLink(info.getFileLink());
            detail.setFileName(info.getFileName());
            result.add(detail);
        }
        // No files for the day counts as a failure, so the task does not go on to download with
        // nothing.
        if(result.size()==0){
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }


    /**
     * Requests page pageNo and, if it has entries, calls itself with pageNo + 1, stopping at the
     * first empty page. For example, pages of 3 and 2 entries followed by an empty page 3 take
     * three calls and give up to 5 entries. A key seen on several pages keeps the value from the
     * later page, and each page adds one level of recursion.
     */
    private Map<String, CmbcFileInfo> getFileInfoMap(String accNo, LocalDate transDate, Integer pageNo) {
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("pageNo", pageNo);
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo)
                .transDate(transDate)
                .paramsMap(paramsMap).build();

        IBankReceipt iBankReceipt = new BankReceiptQueryImpl();
        Map<String, CmbcFileInfo> result = Maps.newHashMapWithExpectedSize(8);
        BankReceiptResponseEB responseEB = iBankReceipt.doBiz(receiptRequest);
        // The query call returns its data as a map keyed by string, and it is cast here without a
        // check.
        Map<String, CmbcFileInfo> fileInfoMap = (Map<String, CmbcFileInfo>) responseEB.getData();
        if(fileInfoMap.size()>0){
            result.putAll(fileInfoMap);
            //继续获取下一个page
            Map<String, CmbcFileInfo> cmbcFileInfoMap = getFileInfoMap(accNo, transDate, pageNo + 1);
            result.putAll(cmbcFileInfoMap);
        }
        return result;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This code identifies the handler to the framework.
        return "CMBC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取民生银行推改版回单文件列表";
    }
}
