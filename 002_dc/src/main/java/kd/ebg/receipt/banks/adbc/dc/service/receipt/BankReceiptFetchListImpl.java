/*
 * Runs in the processing stage of a receipt task, since match accepts only status PROCESSING. It
 * turns one account and day into the receipt details that the download stage later fetches. doBiz
 * loads the task, queries that day's transactions through DetailImpl, then calls
 * DownloadReceiptFileImpl once per transaction, one after another, storing each returned path as
 * fileLink. A transaction without a path, or a day without transactions, aborts the whole list
 * with a ReceiptException.
 */
package kd.ebg.receipt.banks.adbc.dc.service.receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.adbc.dc.constants.Constants;
import kd.ebg.receipt.banks.adbc.dc.service.detail.DetailImpl;
import kd.ebg.receipt.banks.adbc.dc.service.receipt.api.DownloadReceiptFileImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 获取中国农业发展银行直联版回单文件列表：
 * 1、交易明细查询（eb.qry.023.1）取当日交易的银行流水号；
 * 2、每笔流水调电子回单下载（eb.qry.035.1），银行返回回单文件在前置机上的地址；
 * 3、明细 fileLink 为该地址，fileName 为 账号_交易日期_银行流水号_金额_借贷标志.pdf，文件由下载服务获取。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Set by init on each doBiz call from the Spring context.
     */
    public DownloadTaskService downloadTaskService;

    public void init(BankReceiptHandleRequest request) {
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
        return status == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        // Account and date come from the stored task rather than from the request.
        DownloadListTask task = downloadTaskService.findById(request.getTaskId());
        String accNo = task.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(task.getTransDate());
        //1.交易明细
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        BankHeader header = new BankHeader();
        header.setAcnt(bankAcnt);
        BankDetailRequest detailRequest = new BankDetailRequest();
        detailRequest.setHeader(header);
        detailRequest.setStartDate(task.getTransDate());
        // Start and end are the same date, so exactly one day is queried.
        detailRequest.setEndDate(task.getTransDate());
        List<DetailInfo> detailInfos = new DetailImpl().detail(detailRequest).getDetails();
        logger.info("中国农业发展银行直联版-{}-{}交易明细笔数：{}", accNo, transDateStr, detailInfos.size());
        //2.逐笔获取回单文件地址
        List<DownloadListDetail> result = new ArrayList<>(detailInfos.size());
        for (DetailInfo detailInfo : detailInfos) {
            String bankSerial = detailInfo.getPayBankDetailSeqID();
            // Reversed1 goes to the bank as flag and also ends the file name.
            String flag = detailInfo.getReversed1();
            // Room for the two entries bankSerial and flag.
            Map<String, Object> paramsMap = new HashMap<>(4);
            paramsMap.put("bankSerial", bankSerial);
            paramsMap.put("flag", flag);
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(task.getTransDate())
                    .paramsMap(paramsMap).build();
            BankReceiptResponseEB response = new DownloadReceiptFileImpl().doBiz(receiptRequest);
            String filePath = (String) response.getData();
            // One missing path fails the task, and the details built so far are dropped.
            if (EBGStringUtils.isEmpty(filePath)) {
                throw new ReceiptException("中国农业发展银行直联版-银行流水" + bankSerial + "未返回回单文件地址");
            }
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileLink(filePath);
            // For account A, date 20240304, serial T1, Reversed2 100.00 and flag D, the five parts
            // are joined by Constants.FileSplit and .pdf is added.
            detail.setFileName(accNo + Constants.FileSplit + transDateStr + Constants.FileSplit + bankSerial
                    + Constants.FileSplit + detailInfo.getReversed2() + Constants.FileSplit + flag + ".pdf");
            result.add(detail);
        }
        if (result.isEmpty()) {
            // With no details the task fails here instead of finishing with an empty list.
            throw new ReceiptException("账号：" + accNo + "在日期：" + transDateStr + "没有交易明细，无回单");
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.BANK_VERSION_ID + "_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取中国农业发展银行直联版回单文件列表";
    }
}
