/*
 * Downloads the receipt files for a task in DOWNLOADING status and saves them under the account's
 * backup folder for the transaction date. When that date is today, it asks the bank API for each
 * file as Base64 and writes it to disk. For earlier dates it pulls each listed file over SFTP or
 * through the front proxy, then renames it. The SFTP session opened in doBiz is passed to every
 * download call and is closed after the last file, on failure, or at once when the list is empty.
 * Only the entries stored successfully are returned.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.gdb.dc.service.receipt.api.BankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * These services are looked up from the Spring context in init. They stay null until doBiz has
     * run init.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Only a non-null request whose task status equals the DOWNLOADING id is handled. A
        // missing status is rejected first, which avoids unboxing null in the comparison.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {

        // init must run first, because selectByRefId below uses the service that init sets.
        init(request);
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        //1、文件备份路径下载路径、备份路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));

        //2、获取调度列表详情中要下载的文件名
        long taskId = request.getTaskId();
        String bankLogin = request.getBankLoginId();
        // These are the entries the list step recorded for this task. Their fileLink holds the
        // bank-side name or unique code, and their fileName holds the local name to save under.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        // 如果是当天的文件,则调用广发的报文读取
        if (transDate.isEqual(LocalDate.now())) {
            List<DownloadListDetail> transform = transform(downloadListDetails, accNo, transDate, bakFilePath);
            result.addAll(transform);

        }
        // 不是广发银行当天的,则下载文件
        else {
            BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
            ChannelSftp sftp = null;
            // A session is fetched for this bank login only when the SFTP way is configured and
            // isAbort reports the current channel as unusable. Under the front proxy way, sftp
            // stays null.
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")){
                if (SFTPUtils.getInstance().isAbort(sftp)){
                    sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                }
            }
            boolean isLastFile = false;
            // With three entries, i reaches 2 on the last pass, so isLastFile becomes true there
            // and that download call closes the shared session.
            for (int i = 0; i < downloadListDetails.size(); i++) {
                // 如果是最后一个文件, 调用完下载以后关闭sftp
                if (i == downloadListDetails.size() - 1) {
                    isLastFile = true;
                }
                DownloadListDetail downloadListDetail = downloadListDetails.get(i);
                List<DownloadListDetail> details = download(downloadListDetail, bakFilePath, accNo, transDate, bankFtpProperties, sftp, isLastFile);
                result.addAll(details);

            }
            // With no entries, download is never called and its finally block never runs, so an
            // opened session has to be closed here instead.
            if (downloadListDetails.isEmpty() && sftp != null) {
                SFTPUtils.getInstance().close(sftp);
            }
        }

        return BankReceiptResponseEB.success(result);
    }

    /**
     * SFTP获取文件或者前置机代理获取将电子回单下载回来
     *
     * @param bakFilePath 基础路径
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, String bakFilePath, String accNo, LocalDate transDate, BankFtpProperties bankFtpProperties, ChannelSftp sftp, boolean isLastFile) {
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        // Dropping the hyphens turns the ISO date into yyyyMMdd digits. The remote folder then
        // becomes /<accNo>/<yyyyMMdd>.
        String date = transDate.toString().replaceAll("-", "");
        String ftpPath = "/" + accNo + "/" + date;

        List<DownloadListDetail> result = new ArrayList<>(16);
        try {
            boolean flag = false;
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                // When a base FTP path is configured, it is prefixed to that folder, for example
                // /recv/<accNo>/<yyyyMMdd>. When it is empty, the folder is used on its own.
                String sftpPath = EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? ftpPath : bankFtpProperties.getFtpPath() + ftpPath;
                flag = SFTPUtils.getInstance().downloadSingleFile(sftpPath, fileName, bakFilePath, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取") ) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                // The front proxy path is always prefixed here, without the empty check used for
                // SFTP. Any setting other than these two ways leaves flag false, and nothing is
                // saved.
                String frontProxyPath = bankFtpProperties.getFrontProxyPath() + ftpPath;
                flag = bankReceiptApiUtil.downloadReceiptFileWithPath(frontProxyPath, fileName, bakFilePath);
            }

            if (flag) {
                // The file lands under its remote name first and is then moved to the detail's
                // fileName inside the same backup folder.
                File saveFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                FileCommonUtils.moveFile(saveFile, bakFilePath, newFileName);
                logger.info("广发电子回单文件 " + detail.getFileName() + " 下载完成。");
                result.add(detail);
            }
        } catch (Exception e) {
            // Setting isLastFile on failure makes the finally block close the SFTP session before
            // the exception leaves doBiz. Because the exception propagates, the files after this
            // one are not attempted.
            isLastFile = true;
            throw new ReceiptException(e);
        } finally {
            if (isLastFile) {
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")){
                    SFTPUtils.getInstance().close(sftp);
                }
            }
        }
        return result;
    }





    /**
     * 广发银行获取当前的报文,将其转换成电子回单下载的格式
     */
    public List<DownloadListDetail> transform(List<DownloadListDetail> downloadListDetails, String accNo, LocalDate transDate, String bakFilePath) {
        List<DownloadListDetail> result = new ArrayList<>(8);
        // One API client is reused for every entry. Each request asks for the receipt whose
        // uniqueCode comes from the entry's fileLink.
        BankReceiptImpl receipt = new BankReceiptImpl();
        for (DownloadListDetail detail : downloadListDetails) {
            Map<String, Object> paramMap = new HashMap<>(1);
            //1.构建请求参数
            //1)文件名
            String fileName = detail.getFileName();
            //2)唯一键
            String uniqueCode = detail.getFileLink();
            //3)拼装
            paramMap.put("uniqueCode", uniqueCode);
            //4)请求
            BankReceiptRequest req = BankReceiptRequest.builder().transDate(transDate).accNo(accNo).paramsMap(paramMap).build();

            // In a test environment this returns inside the first iteration, before any request is
            // sent. As a result, the list is always empty there.
            if (FileCommonUtils.isTestEnv()){return result;}

            //2.请求
            BankReceiptResponseEB res = receipt.doBiz(req);
            // 文件流
            String fileContent = (String) res.getData();
            //3.写入文件中
            boolean b = FileCommonUtils.base64ToFile(fileContent, bakFilePath + File.separator + fileName);
            logger.info("将文件流转换成文件的结果为{}",b);
            if (b) {
                // The link is replaced with the local file name, so later steps find the saved
                // file by that name. Entries whose write failed are left out of the result.
                detail.setFileLink(fileName);
                result.add(detail);
            }

        }

        return result;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // The code and the description returned below are the values this handler reports for
        // itself.
        return "CMB_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "招行回单文件下载";
    }
}
