/*
 * Handles receipt tasks in PROCESSING status for one account and date. It sends a receipt detail
 * query through BankReceiptInfoQueryImpl, parses the detail records with ReponsePars and turns
 * each record into a DownloadListDetail. It then asks the bank for the receipt files through
 * BankReceiptFileDownloadRequestImpl and returns the list, failing if the list is empty. File
 * names use the account_date_serial_amount layout that BankReceiptDownloadImpl.download splits
 * apart, and the file link holds the bank's PDF name.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.api.BankReceiptFileDownloadRequestImpl;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.api.BankReceiptInfoQueryImpl;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.info.DetailInfo;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.ReponsePars;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.RequestPack;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 银行生成回单文件以及如何封装回单文件信息list
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        } else {
            Integer status = request.getTaskStatus();
            if (status == null) {
                return false;
            }
            // A null request or a null status gives false; only the PROCESSING status id matches.
            return status == TaskStatus.PROCESSING.getId();
        }
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        //第一步：从menu上取出业务所需参数
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());

        List<DownloadListDetail> result = new ArrayList<>(16);
        // Host and port come from the bank login's settings; the password comes separately from
        // the HBB_DC business config.
        BankLoginProperties loginProperties = (BankLoginProperties) EBConfigBuilder.getInstance()
                .buildConfig(BankLoginProperties.class, request.getBankLoginId());
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();
        HbbDcCommConfig config = (HbbDcCommConfig) EBConfigBuilder.getInstance()
                .buildConfig(HbbDcCommConfig.class);
        String userPassword = config.getCipher();
        // The password travels in the query string, together with SIGDATA=1.
        String detailURL = "http://" + host + ":" + port + "/eb2e/eb2e-acmgmt.ReceiptQry.do?userPassword=" + userPassword + "&SIGDATA=1";
        // 日志中隐藏用户密码
        log.info("河北银行电子回单查询请求url：\n" + detailURL.replace("userPassword=" + userPassword, "userPassword=******"));
        String response = "";
        // The request body is built from the account and the date formatted by LocalDateUtil,
        // while the file names below use LocalDate's own text form.
        String requestStr = RequestPack.receiptDetailt(accNo, transDateStr);
        log.info("河北银行电子回单查询请求：{}", requestStr);

        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().requestStr(requestStr).transDate(transDate).accNo(accNo).build();
        IBankReceipt iBankReceipt = new BankReceiptInfoQueryImpl();
        // The response data is cast to String; the raw bank reply is then logged and parsed.
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(bankReceiptRequest);
        response = (String) receiptResponseEB.getData();
        log.info("河北银行电子回单查询响应：{}", response);

        //获取回单文件名称
        List<DetailInfo> detailInfos = ReponsePars.detailParser(response);
        DownloadListDetail detail = null;
        // One entry per parsed record; a reply with no records leaves the list empty and leads to
        // the exception further down.
        for (DetailInfo detailInfo : detailInfos) {
            //流水号
            String Jnlno = detailInfo.getJNLNO();
            //交易金额
            String amount = detailInfo.getAMOUNT();
            //回单名称
            String pdfFileName = detailInfo.getPDFFILENAME();
            // Example: account ACC, the date shown as yyyy-MM-dd, serial J1 and amount 10.00 give
            // ACC_yyyy-MM-dd_J1_10.00.pdf. The download step reads the account from part 0 and the
            // date from part 1.
            String newFileName = accNo + HbbDcContants.RECEIPTSEPERATOR + transDate + HbbDcContants.RECEIPTSEPERATOR + Jnlno + HbbDcContants.RECEIPTSEPERATOR + amount + ".pdf";
            // A new object is made per record, so the shared variable never aliases an entry
            // already in the list.
            detail = new DownloadListDetail();
            detail.setFileLink(pdfFileName);
            detail.setFileName(newFileName);
            result.add(detail);
        }
        //请求下载电子回单
        String receiptURL = "http://" + host + ":" + port + "/eb2e/eb2e-acmgmt.ReceiptApply.do?userPassword=" + config.getCipher() + "&SIGDATA=1";
        log.info("电子回单下载请求url：\n" + receiptURL.replace("userPassword=" + config.getCipher(), "userPassword=******"));
        // The file request uses the same account and date as the query.
        String receiptDownloadStr = RequestPack.receiptDownload(accNo, transDateStr);
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().requestStr(receiptDownloadStr).transDate(transDate).accNo(accNo).build();
        log.info("河北银行电子回单下载请求：{}", receiptDownloadStr);
        IBankReceipt receiptFileDownload = new BankReceiptFileDownloadRequestImpl();
        BankReceiptResponseEB responseEB = (BankReceiptResponseEB) receiptFileDownload.doBiz(receiptRequest);
        String receiptDownloadResponse = (String) responseEB.getData();
        log.info("河北银行电子回单下载响应：{}", receiptDownloadResponse);

        // The parse result is only logged; a false result does not stop the method.
        if (ReponsePars.receiptParser(receiptDownloadResponse)) {
            log.info("回单文件请求成功");
        }
        // This check runs after the file request has been sent, so an empty day still triggers
        // that request before failing.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 业务开发人员，各自修改内容即可
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This bank's own code (it was GDB's), as its download handler's HBB_BankReceiptDownload.
        return "HBB_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取河北银行直连版回单文件列表";
    }

    /**
     * 这里因为是附件下载，所以应该不需要什么轮询的处理业务
     */
    @Override
    public boolean isBreak() {
        // Always returns true.
        return true;
    }
}
