/*
 * Builds the receipt file list for a task in PROCESSING state. doBiz queries the day's transaction
 * details through BcsDcDetailImpl and parses them into FileInfo records with ResponseParser. For
 * each record it asks BcsDcReceiptDownloadRequest for the receipt by host serial number. The reply
 * becomes a DownloadListDetail whose FileLink is the returned remote name and whose FileName is
 * built from account, date, serial, amount and debit/credit flag, the two fields the download
 * handler uses. An empty list raises an exception instead of returning success.
 */
package kd.ebg.receipt.banks.bcs.dc.service.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.bcs.dc.constant.BcsDcConstants;
import kd.ebg.receipt.banks.bcs.dc.service.detail.BcsDcDetailImpl;
import kd.ebg.receipt.banks.bcs.dc.service.receipt.api.BcsDcReceiptDownloadRequest;
import kd.ebg.receipt.banks.bcs.dc.service.util.FileInfo;
import kd.ebg.receipt.banks.bcs.dc.service.util.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 文件服务
 * <p>
 * 网银前置业务接口函数——银企联——获取回单文件列表
 *
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * This field and the next are looked up from the Spring context by init at the start of every
     * doBiz.
     */
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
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
        // Only tasks in PROCESSING state are handled here.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        // The task supplies the account and date for both the detail query and the file names.
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // This formatted date string is used only inside the file names.
        String transDateStr = LocalDateUtil.formatDate(task.getTransDate());
        BankReceiptRequest bankDetailRequest = BankReceiptRequest.builder().accNo(accNo).transDate(task.getTransDate()).build();
        //1.调获取交易明细接口
        IBankReceipt detailReceipt = new BcsDcDetailImpl();
        // The cast through Object compiles whatever type doBiz declares. It fails at run time if
        // the result is not a BankReceiptResponseEB.
        BankReceiptResponseEB detailResponse = (BankReceiptResponseEB) (Object) detailReceipt.doBiz(bankDetailRequest);
        //2.解析明细响应
        List<FileInfo> fileInfos = ResponseParser.detailResponseParser(task, (String) detailResponse.getData());
        //3.根据拿到的记录数，循环调回单文件接口
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(task.getTransDate()).build();
        // One request object is reused across records, and its request string is overwritten each
        // pass before the call.
        for (FileInfo info : fileInfos) {
            String host_serial_no = info.getHOST_SERIAL_NO();
            String crdr_flag = info.getCRDR_FLAG();
            String amt = info.getAMT();
            // The receipt call receives the host serial number as its request string.
            receiptRequest.setRequestStr(host_serial_no);
            IBankReceipt receiptDownloadRequest = new BcsDcReceiptDownloadRequest();
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) (Object) receiptDownloadRequest.doBiz(receiptRequest);
            // The returned data is the remote file name, later fetched by the download handler.
            String reportFileName = (String) receiptResponseEB.getData();
            //给文件名重新命名
            StringBuilder newFileName = new StringBuilder();
            // For example, account 6222, serial 9001, amount 10.00 and flag D give 6222_, then the
            // formatted date, then _9001_10.00_D.pdf.
            newFileName.append(accNo).append(BcsDcConstants.RECEIPTSEPERATOR).append(transDateStr).append(BcsDcConstants.RECEIPTSEPERATOR).append(host_serial_no).append(BcsDcConstants.RECEIPTSEPERATOR)
                    .append(amt).append(BcsDcConstants.RECEIPTSEPERATOR).append(crdr_flag).append(".pdf");
            // Only the link and the name are set on the entry here.
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileLink(reportFileName);//远程文件地址
            detail.setFileName(newFileName.toString());//文件名
            result.add(detail);
        }
        // A day with no detail records, or with nothing parsed, throws instead of returning an
        // empty success.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        } else {
            return BankReceiptResponseEB.success(result);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The biz code becomes "BCS_DC_BankReceiptFetchList".
        return BcsDcConstants.VERSION_ID + "_BankReceiptFetchList";
    }


    @Override
    public String getBizDesc() {
        return "获取长沙银行回单文件列表";
    }

}
