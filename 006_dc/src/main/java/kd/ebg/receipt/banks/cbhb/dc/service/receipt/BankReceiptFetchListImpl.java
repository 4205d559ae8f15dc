/*
 * Builds the receipt file list for a task in the PROCESSING state by exchanging messages with the
 * bank front end over a socket. doBiz sends two transaction-flow queries (EDSQ01) for the task's
 * account and date, once with the account as payer and once as payee, and pools the parsed rows in
 * one list. For each row it requests receipt details (EDSQ02) and asks the front end to fetch the
 * PDF named in the reply. It then records a download detail whose link is that PDF name and whose
 * file name encodes account, date, receipt number and amount. BankReceiptDownloadImpl later
 * fetches by that link and stores the file under that name.
 */
package kd.ebg.receipt.banks.cbhb.dc.service.receipt;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils.RequestPacker;
import kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils.ResponseParser;
import kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils.SocketUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Fetches the services from the Spring context; doBiz calls this first.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * Claims only requests whose task status is PROCESSING; a null request or a null status is
     * rejected.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if(request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if(status == null) {
            return false;
        }
        if(status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        // 回单明细
        DownloadListDetail detail = null;
        // Host and port for every socket call come from the login properties, while the customer
        // number comes from the bank-business config of the task's login.
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class);
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();
        CbhbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CbhbDcCommConfig.class, task.getBankLoginId());
        String cifNo = config.cifNo;
        String acNo = task.getAccNo();
        // This formatted task date is sent as the query date in both EDSQ01 requests.
        String transDate = LocalDateUtil.formatDate(task.getTransDate());

        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>(16);

        /********** 根据平台日期发送请求 ***********/

        //先以付款人账号为acNo查询是否有明细
        String detailRequest1 = RequestPacker.detailPack(acNo, "", transDate, cifNo);
        log.info("渤海银行——电子回单流水查询请求（EDSQ01）：{}", detailRequest1);
        String detailResponse1 = SocketUtils.sendRequest(detailRequest1, host, port);
        log.info("渤海银行——电子回单流水查询响应（EDSQ01）：{}", detailResponse1);

        // Both responses parse into the same list, so rows from the payer and payee queries are
        // simply appended one after the other, with no merging here.
        ResponseParser.detailParser(detailResponse1, mapList);

        //再以收款人账号为acNo查询是否有明细
        String detailRequest2 = RequestPacker.detailPack("", acNo, transDate, cifNo);
        log.info("渤海银行——电子回单流水查询请求（EDSQ01）：{}", detailRequest2);
        String detailResponse2 = SocketUtils.sendRequest(detailRequest2, host, port);
        log.info("渤海银行——电子回单流水查询响应（EDSQ01）：{}", detailResponse2);
        ResponseParser.detailParser(detailResponse2, mapList);

        int mapListSize = mapList.size();

        //如果两次都查询不到明细，就无法获取回单文件，则抛出异常
        if(mapListSize == 0) {
            throw new ReceiptException("渤海银行响应回单信息为空，请检查该日期是否有交易明细");
        }
        Map<String, String> map = null;

        /********** 根据流水查询电子回单 ***********/

        for(int i = 0; i < mapList.size(); i++) {
            //printTaskId、vouch_Type作为请求参数传到查询电子回单文件报文中
            map = mapList.get(i);
            // These keys are filled by ResponseParser.detailParser. A missing key yields null,
            // which Java string concatenation turns into the text null in the file name.
            String printTaskId = map.get("printTaskId");
            String amount = map.get("amount");
            String vouch_Type = map.get("vouch_Type");

            //根据printTaskId查询电子回单，发送请求
            String receiptRequest = RequestPacker.receiptPack(cifNo, printTaskId, vouch_Type);
            log.info("渤海银行——电子回单明细文件查询请求（EDSQ02）：{}", receiptRequest);
            String receiptResponse = SocketUtils.sendRequest(receiptRequest, host, port);
            log.info("渤海银行——电子回单明细文件查询响应（EDSQ02）：{}", receiptResponse);

            //解析查询电子回单响应
            Map<String, String> map1 = ResponseParser.receiptParser(receiptResponse);
            // HLOGN and PDFUrl come from the EDSQ02 reply; PDFUrl is a file name used both for the
            // download request and as the detail's link.
            String HLOGN = map1.get("HLOGN");  //回单编号*

            //解析响应中的PDFUrl字段，取出PDF文件名
            String PDFUrl = map1.get("PDFUrl");  //电子影像返回文件名称

            /********** 发送请求下载电子回单PDF文件 ***********/
            log.info("渤海银行回单文件名：" + PDFUrl);
            log.info("渤海银行——电子回单文件下载请求：{}", PDFUrl);
            // Asks the front end to fetch the PDF; only the response code comes back here.
            String respondCode = SocketUtils.sendDownloadRequest(PDFUrl, host, port);
            log.info("渤海银行——电子回单文件下载响应码：{}", respondCode);

            // Three codes are handled: 000000 logs success, while 999999 and E20001 throw and end
            // the whole task. Any other code falls through, and the detail is still recorded.
            if("000000".equals(respondCode)) {
                log.info("渤海银行回单文件下载成功");
            } else if("999999".equals(respondCode)) {
                throw new ReceiptException("返回码：" + respondCode + "回单下载失败");
            } else if("E20001".equals(respondCode)) {
                throw new ReceiptException("返回码：" + respondCode + "文件不存在");
            }

            /***************************** 组装回单 **********************/
            String newFileName = task.getAccNo() + "_" + task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE)
                    + "_" + HLOGN + "_" + amount + ".pdf";
            // The name follows account_yyyyMMdd_HLOGN_amount.pdf, where BASIC_ISO_DATE gives the
            // eight-digit date. For example, account A with receipt H and amount 10.00 becomes
            // A_yyyyMMdd_H_10.00.pdf, with the task's date in place of yyyyMMdd.
            detail = new DownloadListDetail();
            detail.setFileLink(PDFUrl);

            detail.setFileName(newFileName);
            result.add(detail);
        }
        // Refuses to return an empty list to the framework.
        if(result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBHB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取渤海银行直连版回单文件列表";
    }

    @Override
    public boolean isBreak() {
        return true;
    }
}
