/*
 * Fetches one account's receipts for one transaction date from the bank and saves each one as a
 * PDF in the backup folder for that account and date. doBiz first sends the packed query to the
 * signing service at host:signPort and appends the returned signature. It then adds the length
 * wrapper and sends the result over a socket to the login host and port. The reply is parsed into
 * records. Each record's Base64 PDF is written to disk, and its file name becomes a
 * DownloadListDetail; the list is returned for tasks in the PROCESSING status.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.Sign;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.SocketUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 调用银行接口下载回单文件放在服务器指定文件夹下
 * <p>
 */
public class BankReceiptFetchListImpl  extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) return false;
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        if (status != TaskStatus.PROCESSING.getId()) return false;
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());

        // Every PDF for the task is written to this folder, which is built from the version, the
        // account and the formatted date; the detail records hold only the bare file name.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(CzccbDcConstants.VERSION_ID, accNo, LocalDateUtil.formatDate(transDate));

        List<DownloadListDetail> result = new ArrayList<DownloadListDetail>(16);

        // Host and port come from the login settings picked by the request's login id, and
        // correspond to the ip and exchangePort fields declared in the metadata.
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankLoginProperties.class, request.getBankLoginId());
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();

        CzccbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(CzccbDcCommConfig.class);
        //前置机串报文服务端口号发送请求的端口号
        String signPort = config.getSignPort();

        // host and port need the ":" between them (was host + signPort, e.g. "127.0.0.119332")
        String signUrl = host + ":" + signPort;

       //发送签名请求获取认证信息
        String receiptRequestC;
        String signResponseC;
        String signC;
        // Only one query is built, with "1" as its third argument; the logs label it the
        // debit-side receipt query.
        receiptRequestC = RequestPacker.receiptPacker(accNo,transDateStr,"1");
        log.info("沧州银行借方电子回单签名请求：{}", receiptRequestC);
        // The plain request goes to the signing service first; Sign.doIt then takes the signature
        // from that reply, and the final request is the original text followed by the signature.
        signResponseC = Sign.send(signUrl, receiptRequestC, "UTF-8");
        log.info("沧州银行借方电子回单签名响应：{}", signResponseC);
        signC = Sign.doIt(signResponseC);
        log.info("沧州银行借方电子回单签名内容：{}", signC);
        // Signing has to come before this step, because the signature is part of the text that
        // requestLength wraps for the socket send.
        receiptRequestC = RequestPacker.requestLength(receiptRequestC + signC);
        log.info("沧州银行借方电子回单查询请求：{}", receiptRequestC);
        String receiptResponseC = SocketUtils.sendRequest(receiptRequestC, host, port);
        log.info("沧州银行借方电子回单查询响应：{}", receiptResponseC);
        // Each map is expected to supply reference, trsAmount and pdfStrBase64; if reference or
        // trsAmount is missing, the text null appears in the file name.
        List<Map<String, String>> maplistC = ResponseParser.receiptParser(receiptResponseC);
        log.info("沧州银行借方电子回单查询-回单记录总条数：{}", maplistC.size());
        for(Map<String,String> map1 :maplistC ){
            String reference = map1.get("reference");
            String trsAmount = map1.get("trsAmount");
            // Example: account 6222, reference R01 and amount 100.00 give
            // 6222_<date>_R01_100.00.pdf; the date here comes from LocalDate.toString, while the
            // folder name uses LocalDateUtil.formatDate.
            String newFileName = accNo+"_"+transDate+"_"+reference+"_"+trsAmount+".pdf";

            String pdfStrBase64 =  map1.get("pdfStrBase64");
            String filePath = bakFilePath + File.separator+newFileName;

            // A failed decode or write throws at once, so files already saved earlier in this loop
            // stay on disk, but no result is returned.
            if(!ResponseParser.base64ToFile( pdfStrBase64,filePath)) {
                throw new ReceiptException("Base64解码发生错误,文件保存失败");

            }
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(newFileName);
            detail.setFileLink(newFileName);
            result.add(detail);
        }

        // Zero records counts as a failure, not as an empty success.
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
        return "CZCCB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取沧州银行直连版回单文件列表";
    }

    @Override
    public boolean isBreak() {
        return true;
    }
}
