/*
 * Builds the list of receipt files for one task that is being processed. It reads the task's
 * account and date, pages through the bank's transaction-detail query, and then, for each
 * transaction, asks for the receipt file name and sends a download request. The three request
 * classes are run through their doBiz calls. They read the password, file name and sequence number
 * from the running-parameter map stored in EBContext. So the password must be stored before the
 * first request, and the file name and sequence number before each download. Each transaction
 * yields one DownloadListDetail.
 */
package kd.ebg.receipt.banks.zzb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.zzb.dc.service.receipt.api.ZzbBankDetailRequestImpl;
import kd.ebg.receipt.banks.zzb.dc.service.receipt.api.ZzbBankReceiptDwonloadRequestImpl;
import kd.ebg.receipt.banks.zzb.dc.service.receipt.api.ZzbBankReceiptNameRequestImpl;
import kd.ebg.receipt.banks.zzb.dc.service.receipt.util.ReponsePars;
import kd.ebg.receipt.banks.zzb.dc.service.receipt.util.RequestPack;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Filled by init on every doBiz call; it is null until then.
     */
    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;

    /**
     * Looks up both services from the Spring context; the request argument is not used.
     */
    public void init(BankReceiptHandleRequest request) {

        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);

    }

    /**
     * Accepts a request only when its task status equals the PROCESSING id; a null request or a
     * null status gives false.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.PROCESSING.getId())
            return false;

        return true;

    }

    /**
     * Each call fetches, lists and downloads the receipts for one task, and returns the details
     * wrapped as a success.
     */
    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {

        init(bankReceiptHandleRequest);

        List<DownloadListDetail> result = new ArrayList<>(16);
        long taskId = bankReceiptHandleRequest.getTaskId();

        // The task supplies the account number and the transaction date used in every request
        // below.
        DownloadListTask task = downloadTaskService.findById(taskId);
        //银行账号
        String accNo = task.getAccNo();
        //获取日期
        LocalDate transDate = task.getTransDate();
        //日期字符串(yyyyMMdd)
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);

        // The login id selects both the front-machine settings (host and port, used only for the
        // logged URLs here) and the password config.
        String bankLoginID = EBContext.getContext().getBankLoginID();
        //获取前置机配置信息
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, bankLoginID);
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();

        //获取common_config信息//用户密码
        ZzbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(ZzbDcCommConfig.class, bankLoginID);
        //userPassword构造路径参数
        String userPassword = config.getCipher();
        //保存到全局变量
        Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
        // The request classes read this key in configFactory to put the password into their URIs,
        // so it must be set before the first doBiz call.
        runningParams.put("userPassword", userPassword);
        EBContext.getContext().setRunningParams(runningParams);
        //交易明细查询url(仅用于日志，密码已隐藏)
        String detailURL = "http://" + host + ":" + port + "/eb2e/B2EActTrsQry.do?userPassword=" + "******" + "&SIGDATA=0&_locale=zh_CN";
        // The logged URL masks the password with asterisks; the real URI is built by the request
        // class.
        logger.info("郑州银行交易明细查询url：\n" + detailURL);
        //交易明细逐页查询，直到某页不足一页条数
        List<Map<String, String>> receiptDetail_list = new ArrayList<>(16);
        List<Map<String, String>> page;
        String request;
        String response;
        BankReceiptRequest bankReceiptRequest;
        // Post-increment in the loop means the first request asks for page 1, then page 2, and so
        // on.
        int pageNo = 1;
        // A full page (size equal to RequestPack.PAGE_COUNT) triggers another request, and any
        // shorter page, including an empty one, ends the loop. For example, full, full, then
        // partial gives three requests.
        do {
            //交易明细查询请求
            request = RequestPack.detailtRequest(accNo, transDateStr, pageNo++);
            logger.info("郑州银行交易明细查询请求(B2EActTrsQry)：{}", request);

            //发送交易明细查询请求
            IBankReceipt zzbBankDetailRequest = new ZzbBankDetailRequestImpl();
            bankReceiptRequest = BankReceiptRequest.builder().requestStr(request).accNo(accNo).transDate(transDate).build();
            // The detail request class returns the raw response string as its data; parsing
            // happens here.
            BankReceiptResponseEB zzbBankDetailResponseEB = (BankReceiptResponseEB) zzbBankDetailRequest.doBiz(bankReceiptRequest);
            //解析交易明细查询响应
            response = (String) zzbBankDetailResponseEB.getData();
            logger.info("郑州银行交易明细查询响应(B2EActTrsQry)：{}", response);
            page = ReponsePars.detailParser(response);
            // Pages are gathered in order, so every transaction from every page is handled below.
            receiptDetail_list.addAll(page);
        } while (page.size() == RequestPack.PAGE_COUNT);

        DownloadListDetail detail = null;
        // Each transaction leads to two bank calls: a file-name query, then a download.
        for (Map<String, String> receiptDetail : receiptDetail_list) {
            String JnlNo = receiptDetail.get("JnlNo");
            String Amount = receiptDetail.get("Amount");
            //下载回单文件名url(仅用于日志，密码已隐藏)
            String receiptURL = "http://" + host + ":" + port + "/eb2e/B2EDigitalReceiptInfoQuery.do?userPassword=" + "******" + "&SIGDATA=0&_locale=zh_CN";
            logger.info("郑州银行电子回单文件名查询url：\n" + receiptURL);
            //回单文件名查询请求
            request = RequestPack.receiptRequest(accNo, transDateStr, JnlNo);
            logger.info("郑州银行电子回单文件名查询请求(B2EDigitalReceiptInfoQuery)：{}", request);
            //发送请求
            IBankReceipt zzbBankReceiptNameRequest = new ZzbBankReceiptNameRequestImpl();

            bankReceiptRequest = BankReceiptRequest.builder().requestStr(request).accNo(accNo).transDate(transDate).build();
            BankReceiptResponseEB zzbBankReceiptNameResponseEB = (BankReceiptResponseEB) zzbBankReceiptNameRequest.doBiz(bankReceiptRequest);
            //解析
            response = (String) zzbBankReceiptNameResponseEB.getData();
            logger.info("郑州银行电子回单文件名查询响应(B2EDigitalReceiptInfoQuery)：{}", response);
            // Only the "FileName" entry of the parsed map is used.
            Map<String, String> map = ReponsePars.receiptParser(response);
            String FileName = map.get("FileName");

            // For example, account A, journal J and amount 10.00 give "A_yyyyMMdd_J_10.00.pdf",
            // with the task date filled in as yyyyMMdd.
            String newFileName = accNo + "_" + transDateStr + "_" + JnlNo + "_" + Amount + ".pdf";
            detail = new DownloadListDetail();
            detail.setFileLink(FileName);
            detail.setFileName(newFileName);
            // The detail is added before the download is tried, so a failed download still appears
            // in the result.
            result.add(detail);

            //保存到全局变量
            String ERPJnlNo = Sequence.gen18Sequence();
            // The download class builds its URI from these two keys, so they must be replaced
            // before each download; the same map object is updated and stored again.
            runningParams.put("fileName", FileName);
            runningParams.put("ERPJNLNO", ERPJnlNo);
            EBContext.getContext().setRunningParams(runningParams);

            //发送回单文件下载请求
            IBankReceipt zzbBankReceiptDwonloadRequest = new ZzbBankReceiptDwonloadRequestImpl();

            bankReceiptRequest = BankReceiptRequest.builder().requestStr(request).accNo(accNo).transDate(transDate).build();
            // The download class returns the raw response string, which downloadParser turns into
            // a success flag.
            BankReceiptResponseEB zzbBankReceiptDwonloadResponseEB = (BankReceiptResponseEB) zzbBankReceiptDwonloadRequest.doBiz(bankReceiptRequest);
            //解析
            response = (String) zzbBankReceiptDwonloadResponseEB.getData();
            logger.info("郑州银行电子回单下载返回报文：" + response);
            //解析下载请求返回
            if (ReponsePars.downloadParser(response)) {
                logger.info("回单" + FileName + "下载成功。重命名为：" + newFileName);
            } else {
                // A failure is only logged; the loop goes on to the next transaction.
                logger.info("回单" + FileName + "下载失败");
            }


        }
        // If no transactions came back, the task fails with a ReceiptException instead of
        // returning an empty list.
        if (result.size() == 0) {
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
        // Identifies this handler as the fetch-list step for this bank version.
        return "ZZB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取郑州银行直连版回单文件列表";
    }
}
