/*
 * Fetches one account's zipped receipt bundle for a date and unpacks it into that account's dated
 * backup folder. unzip picks the transport from the per-login BankFtpProperties: either
 * ftpDownload over SFTP or the front-proxy path through BankReceiptApiUtil. It then uses
 * readZipFiles to confirm the archive holds at least one PDF before extracting it and deleting the
 * zip. A failure to obtain the file ends in a ReceiptException, not a false result for the caller.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt.util;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class DownloadUtils {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(DownloadUtils.class);

    /**
     * 解压缩获取到的回单文件
     */
    public static void unzip(String bankLogin, String acNo, String transDate) {
        //文件名称
        String zipFileName = transDate + "_" + acNo + ".zip";
        // The zip name is date, underscore, account. For example, date D and account A give
        // D_A.zip.
        // transDate is yyyy-MM-dd (from the file name); the handler's folder is dated by
        // LocalDateUtil.formatDate (yyyyMMdd), so the zip is unpacked where the handler looks.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("HBB_DC", acNo, LocalDateUtil.formatDate(LocalDateUtil.parserDate(transDate)));
        boolean downloadFlag = false;
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // Only the two exact configured values tested here start a download. Any other value
        // leaves downloadFlag false and ends in the failure exception below. An empty FTP path
        // falls back to the root directory.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            downloadFlag =ftpDownload(bakFilePath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
            LocalDate localDate = LocalDateUtil.parserDate(transDate);
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(acNo, localDate);
            String frontProxyPath = bankFtpProperties.getFrontProxyPath();
            // The front proxy is given bakFilePath as its destination, which is the same folder
            // the zip is read from next.
            downloadFlag = bankReceiptApiUtil.downloadReceiptFileWithPath(frontProxyPath, zipFileName, bakFilePath);
        }
        if (downloadFlag) {
            log.info("下载文件" + zipFileName + "成功");
            List<String> fileList = readZipFiles(bakFilePath + File.separator + zipFileName);
            // The PDF check runs before extraction, so a bundle with no .pdf or .PDF entry is
            // rejected and left in place, not deleted.
            if (fileList == null || fileList.isEmpty()) {
                throw new ReceiptException("文件" + zipFileName + "不包含pdf格式的回单文件");
            }
            // The zip is deleted only when extraction reports success. On a false result it stays
            // in the folder and no exception is raised.
            if (GZFileUtils.unZipFiles(bakFilePath + File.separator + zipFileName, bakFilePath)) {
                log.info("解压成功...");
                FileCommonUtils.getFileByPath(bakFilePath + File.separator + zipFileName).delete();
                log.info("删除zip文件成功...");
            }
        } else {
            throw new ReceiptException("下载文件" + zipFileName + "失败");
        }

    }


    /**
     * Collects the names of non-directory entries ending in .pdf or .PDF; other casings such as
     * .Pdf are not matched. An IOException is logged and the names gathered so far are returned,
     * so an unreadable archive usually yields an empty list, which unzip treats as having no PDFs.
     */
    public static List<String> readZipFiles(String patchPath) {
        List<String> fileList = new ArrayList<>(16);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(patchPath);
            Enumeration e = zipFile.getEntries();
            ZipEntry zipEntry;
            while (e.hasMoreElements()) {
                zipEntry = (ZipEntry) e.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                if (zipEntry.getName().endsWith(".pdf") || zipEntry.getName().endsWith(".PDF")) {
                    fileList.add(zipEntry.getName());
                }
            }
        } catch (IOException err) {
            log.error(err.getMessage());
        } finally {
            // Closing in finally releases the archive handle on both the success and error paths.
            // Close errors are swallowed so they cannot replace the list result.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ignored) {
            }
        }
        return fileList;
    }

    /**
     * 通过SFTP从ftpPath下载名为orgFileName的文件到destFolder
     */
    public static boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {
        ChannelSftp sftp = null;
        boolean downloadFlag = false;
        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            if (sftp == null) {
                throw new ReceiptException("建立sftp连接失败");
            }

            // The listing is scanned for an entry whose name equals orgFileName exactly. If none
            // matches, nothing is downloaded and false is returned.
            Vector vector = sftp.ls(ftpPath);
            if(Objects.nonNull(vector) && vector.size() > 0){
                for (Object o : vector) {
                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                    if(file.getFilename().equals(orgFileName)){
                        downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, including the failed-connection one above, is rewrapped as a
            // ReceiptException with an SFTP error message.
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            SFTPUtils.getInstance().close(sftp);

        }
        return downloadFlag;
    }
}
