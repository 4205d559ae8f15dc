/*
 * First step of the ICBC_CMP receipt task, run when the task status is PROCESSING. doBiz works out
 * the account-day backup directory and a "push" subdirectory under it. fetchZips downloads that
 * day's zips there, by SFTP or through the front proxy depending on the login's setting. Each zip
 * is unpacked into its own directory, and every file isAccountFile accepts is moved into the
 * backup directory and gets one detail. The push directory is deleted even when a step throws. An
 * empty result fails the task, and the later download step checks for these files in the same
 * backup directory.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.ebg.receipt.banks.icbc.cmp.constants.ICBC_CMP_Contants;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.apache.commons.io.FileUtils;

/**
 * 工行推广版回单文件列表：银行按日推送回单压缩包（文件名含交易日期 yyyyMMdd，一个包可含多个账号的回单），
 * 经前置机代理或 SFTP 取回当日的压缩包，解压出本账号的回单文件（推送文件格式 pushFileType 决定文件类型与
 * 文件名中账号的位置）放入账号当日的备份目录，每个文件一条明细。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Compared with the login's receiptAchieveWay. A value matching neither this nor PROXY_WAY
     * fetches no zip, so the task ends as empty.
     */
    private static final String SFTP_WAY = "远程SFTP获取";

    private static final String PROXY_WAY = "前置机代理获取";

    private static final String ZIP = ".zip";

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null || request.getTaskStatus() == null) {
            return false;
        }
        return request.getTaskStatus() == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        String dateStr = LocalDateUtil.formatDate(transDate);
        // This path is worked out the same way in BankReceiptDownloadImpl, which is how that step
        // finds the moved files.
        String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, dateStr);
        String zipPath = bakPath + File.separator + "push";
        BankFtpProperties ftp = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // An unset pushFileType matches neither constant in isAccountFile, so it means .pdf files
        // with the account in the first part.
        String pushFileType = RequestContextUtils.getBankParameterValue("pushFileType");
        List<DownloadListDetail> result = new ArrayList<>(16);
        try {
            for (String zipName : fetchZips(ftp, bankLogin, accNo, transDate, dateStr, zipPath)) {
                // Each zip unpacks into its own "<zip>_unzip" directory, so files from different
                // zips are extracted apart.
                File tempDir = FileCommonUtils.getFileByPath(zipPath + File.separator + zipName + "_unzip");
                // One zip that fails to unpack aborts the whole task. Files moved from earlier
                // zips stay in the backup directory.
                if (!GZFileUtils.unZipFiles(zipPath + File.separator + zipName, tempDir.getPath())) {
                    throw new ReceiptException("回单压缩包" + zipName + "解压失败");
                }
                // With no extension filter and recursion on, files in nested directories of the
                // zip are listed too.
                Collection<File> files = FileUtils.listFiles(tempDir, null, true);
                for (File file : files) {
                    if (!isAccountFile(file.getName(), accNo, pushFileType)) {
                        continue;
                    }
                    if (!FileCommonUtils.moveFile(file, bakPath, file.getName())) {
                        throw new ReceiptException("回单文件" + file.getName() + "移动到" + bakPath + "失败");
                    }
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setAccNo(accNo);
                    detail.setTransDate(transDate);
                    detail.setFileName(file.getName());
                    // The link holds the zip's name, not a URL, recording which push the file came
                    // from.
                    detail.setFileLink(zipName);
                    result.add(detail);
                }
            }
        } finally {
            // Removes the downloaded zips and every unzip directory on both success and failure.
            // Only files already moved to bakPath remain.
            FileUtils.deleteQuietly(FileCommonUtils.getFileByPath(zipPath));
        }
        logger.info("工行推广版-{}-{}-回单文件数：{}", accNo, dateStr, result.size());
        // Zips that hold only other accounts' files also end here as a failure.
        if (result.isEmpty()) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * Downloads the day's zips (names holding the date, ending .zip) into zipPath; their names.
     */
    private List<String> fetchZips(BankFtpProperties ftp, String bankLogin, String accNo, LocalDate transDate,
                                   String dateStr, String zipPath) {
        List<String> zips = new ArrayList<>(4);
        // An empty configured path falls back to the root "/".
        if (SFTP_WAY.equals(ftp.getReceiptAchieveWay())) {
            String ftpPath = EBGStringUtils.isEmpty(ftp.getFtpPath()) ? "/" : ftp.getFtpPath();
            ChannelSftp sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            if (sftp == null) {
                throw new ReceiptException("建立sftp连接失败");
            }
            try {
                for (Object entry : SFTPUtils.getInstance().listFiles(ftpPath, sftp)) {
                    String name = ((ChannelSftp.LsEntry) entry).getFilename();
                    // A name qualifies if it contains dateStr anywhere and ends in .zip in any
                    // case. A file whose download returns false is skipped and not listed.
                    if (name.contains(dateStr) && name.toLowerCase(Locale.ENGLISH).endsWith(ZIP)
                            && SFTPUtils.getInstance().downloadSingleFile(ftpPath, name, zipPath, sftp)) {
                        zips.add(name);
                    }
                }
            } catch (Exception e) {
                throw new ReceiptException("SFTP获取工行回单压缩包失败：" + e.getMessage(), e);
            } finally {
                SFTPUtils.getInstance().close(sftp);
            }
        } else if (PROXY_WAY.equals(ftp.getReceiptAchieveWay())) {
            // The front proxy is asked for names matching the date and .zip, and each is
            // downloaded from the configured front proxy path into zipPath. Failed downloads are
            // skipped.
            BankReceiptApiUtil api = new BankReceiptApiUtil(accNo, transDate);
            for (String name : api.getFileByName(dateStr, ZIP)) {
                if (api.downloadReceiptFileWithPath(ftp.getFrontProxyPath(), name, zipPath)) {
                    zips.add(name);
                }
            }
        }
        return zips;
    }

    /**
     * Whether a file of the push is one of the account's receipts: its type (.ofd for OFD, else
     * .pdf in any case) and the account at its place among the "_" parts (second for 北京分行, as
     * 00051_&lt;acc&gt;_001_..., else first, as &lt;acc&gt;_&lt;date&gt;_...).
     */
    static boolean isAccountFile(String fileName, String accNo, String pushFileType) {
        // Lower-casing serves only the suffix check. The account part is compared on the original
        // name, case-sensitively.
        String lower = fileName.toLowerCase(Locale.ENGLISH);
        boolean ofd = ICBC_CMP_Contants.ICBC_CMP_OFD.equals(pushFileType);
        if (!lower.endsWith(ofd ? ".ofd" : ".pdf")) {
            return false;
        }
        String[] parts = fileName.split("_");
        // With the Beijing type, "00051_6222_001_x.pdf" splits to [00051, 6222, 001, x.pdf] and
        // part 1 is the account. Otherwise, in "6222_20240305_x.pdf", part 0 is the account. The
        // length check covers a name with too few "_" parts, which is rejected.
        int accIndex = ICBC_CMP_Contants.BEIJING_BRANCH.equals(pushFileType) ? 1 : 0;
        return parts.length > accIndex && parts[accIndex].equals(accNo);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ICBC_CMP_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取工行推广版回单文件列表";
    }
}
