/*
 * Handles receipt tasks in DOWNLOADING status. For each detail row saved under the task, it makes
 * sure the bank's archive for that account and date is unpacked into the day's backup folder. It
 * then renames the listed PDF there to the file name chosen by BankReceiptFetchListImpl. doBiz
 * must call init first, since the two services are fetched from Spring there, and then calls
 * download once per row, which recovers account and date by splitting the stored file name on the
 * underscore separator.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.DownloadUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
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

/**
 * @description:河北银行回单文件下载实现
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both services stay null until init runs; doBiz calls init on each invocation.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * A null request or a null status gives false; otherwise only the DOWNLOADING status id
     * matches.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        } else {
            Integer status = request.getTaskStatus();
            if (status == null) {
                return false;
            }
            return status == TaskStatus.DOWNLOADING.getId();
        }
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Backup folder for this version, account and date; it holds both the unpacked archive
        // directory and the renamed PDFs.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        //第一步：从menu上取出业务所需参数

        long taskId = request.getTaskId();

        String bankLogin = request.getBankLoginId();

        // Detail rows stored under this task's ID; each carries the target file name and the
        // bank's PDF name as its link.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        List<DownloadListDetail> result = new ArrayList<>(16);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
        }
        boolean isLastFile = false;
        for (int i = 0; i < downloadListDetails.size(); i++) {
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);

            boolean flag = download(downloadListDetail, bakFilePath, bankLogin, isLastFile);

            // download returns false when the rename fails and throws when the PDF is missing.
            // One missing PDF therefore ends the whole batch, and files already renamed stay renamed.
            if (flag) {
                // A row whose rename returned false is left out of the response but does not stop
                // the loop.
                result.add(downloadListDetail);
            }
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 解压回单文件并重命名
     *
     */
    public boolean download(DownloadListDetail detail, String destFolder, String bankLogin, boolean isLastFile) {
        //文件保存
        String acNo = detail.getFileName().split(HbbDcContants.RECEIPTSEPERATOR)[0];
        // For a name such as ACC_DATE_J1_10.00.pdf, splitting on "_" gives ACC at index 0 and DATE
        // at index 1. An account containing "_" would shift these parts, and a name with no
        // separator makes index 1 throw.
        String transDate = detail.getFileName().split(HbbDcContants.RECEIPTSEPERATOR)[1];

        // The unpacked directory is named date first, then account (DATE_ACC), the reverse of the
        // file name. If it already exists, unzip is skipped, even when an earlier extraction left
        // it partial.
        File file = FileCommonUtils.getFileByPath(destFolder + File.separator + transDate + HbbDcContants.RECEIPTSEPERATOR + acNo);
        //判断文件是否存在，若存在则不进行解压
        if (!file.exists()) {
            //对下载的文件进行解压
            DownloadUtils.unzip(bankLogin, acNo, transDate);
        }
        // The bank's PDF is looked for inside that directory, under the name stored as the row's
        // file link.
        File pdfFile = FileCommonUtils.getFileByPath(destFolder + File.separator + transDate + HbbDcContants.RECEIPTSEPERATOR + acNo
                + File.separator + detail.getFileLink());
        File destFile = FileCommonUtils.getFileByPath(destFolder + File.separator + detail.getFileName());
        // There are three outcomes: the source PDF exists and is renamed; it is gone but the
        // target exists, so the row counts as done; or neither exists and the task fails.
        if (pdfFile.exists()) {
            //回单文件重命名
            boolean isSuccess = pdfFile.renameTo(destFile);
            // The rename result is logged and returned.
            logger.info("文件重命名：{}-{}", pdfFile.getName(), isSuccess);
            return isSuccess;
        } else if (destFile.exists()) {
            // Already renamed by an earlier run.
            return true;
        } else {
            throw new ReceiptException("回单文件:" + pdfFile + "不存在！");
        }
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
        // Paired with HBB_BankReceiptFetchList in the fetch-list handler.
        return "HBB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "河北银行回单文件下载";
    }
}
