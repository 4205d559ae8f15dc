package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the bank plug-ins: guarded paths, moving and writing receipt files, and turning
 * a bank's zip package into the details of a task.
 */
public class FileCommonUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileCommonUtils.class);

    /**
     * System property naming the environment; the value "test" marks a test environment. The same
     * property decides the CMB open-platform gateway ("prod" there).
     */
    private static final String SERVER_ENV_PROPERTY = "ebg.server.env";

    public static File getFileByPath(String path) {
        return new File(CleanPathUtil.cleanString(path));
    }

    public static File getFileByPath(String dir, String fileName) {
        return new File(CleanPathUtil.cleanString(dir), CleanPathUtil.cleanString(fileName));
    }

    /**
     * The path itself when it passes {@link CleanPathUtil#cleanString(String)}.
     */
    public static String checkPath(String path) {
        return CleanPathUtil.cleanString(path);
    }

    /**
     * True only when the system property ebg.server.env is "test". Some banks then skip signing or
     * sending; anywhere else, including when the property is unset, this is false.
     */
    public static boolean isTestEnv() {
        return "test".equals(System.getProperty(SERVER_ENV_PROPERTY));
    }

    /**
     * Moves the file into destDir (created when missing) under newName, replacing a file of that
     * name. Returns false, having logged why, when the file is missing or cannot be moved.
     */
    public static boolean moveFile(File file, String destDir, String newName) {
        if (file == null || !file.isFile()) {
            logger.error("移动文件失败，文件不存在：{}", file);
            return false;
        }
        File target = getFileByPath(destDir, newName);
        try {
            if (target.getAbsoluteFile().equals(file.getAbsoluteFile())) {
                return true;
            }
            Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
            Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            logger.error("移动文件" + file + "到" + target + "失败：" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Writes the decoded content to path, creating its folder. Line breaks in the base64 text are
     * allowed. Returns false, having logged why, when the text is not base64 or cannot be written.
     */
    public static boolean base64ToFile(String base64, String path) {
        if (base64 == null) {
            logger.error("文件内容为空，未生成文件：{}", path);
            return false;
        }
        try {
            byte[] content = Base64.getMimeDecoder().decode(base64);
            File file = getFileByPath(path).getAbsoluteFile();
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), content);
            return true;
        } catch (IOException | RuntimeException e) {
            logger.error("生成文件" + path + "失败：" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Names of the files in the zip, with their folders ("d1/a.pdf"), in archive order; folders
     * themselves are not listed. Names are read as UTF-8, or as GBK when they are not valid UTF-8.
     * Empty, having logged why, when the zip is missing or unreadable.
     */
    public static List<String> readZipFiles(String zipPath) {
        List<String> names = new ArrayList<>(16);
        File zip = getFileByPath(zipPath);
        if (!zip.isFile()) {
            logger.error("压缩包不存在：{}", zipPath);
            return names;
        }
        try {
            names = readNames(zip, StandardCharsets.UTF_8);
        } catch (ZipException | IllegalArgumentException e) {
            try {
                names = readNames(zip, Charset.forName("GBK"));
            } catch (IOException | RuntimeException e2) {
                logger.error("读取压缩包" + zipPath + "失败：" + e2.getMessage(), e2);
            }
        } catch (IOException e) {
            logger.error("读取压缩包" + zipPath + "失败：" + e.getMessage(), e);
        }
        return names;
    }

    /**
     * The receipt files of a task that a bank delivers as one zip.
     * <p>
     * The zip is looked for in the bank login's backup folder of the task's day
     * (FileStorageUtil.getFileBakPath(login)/yyyyMMdd), then in the account's backup folder of that
     * day. Its files are unpacked into the account's backup folder of the day, each under its own
     * name without the archive's folders, where the later steps read them. A zip that names accounts
     * in its file names may hold several accounts' receipts: when any file name contains the task's
     * account number, only those files are taken. Each taken file gives one detail with file name,
     * link (the same name), local path, account and date.
     *
     * @throws ReceiptException when the zip is missing or cannot be unpacked
     */
    public static List<DownloadListDetail> getDetailList(DownloadListTask task, String zipFileName) {
        String dateStr = LocalDateUtil.formatDate(task.getTransDate());
        String accountDir = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), task.getAccNo(), dateStr);
        String loginDir = FileStorageUtil.getFileBakPath(task.getBankLoginId()) + File.separator + dateStr;
        List<DownloadListDetail> details = new ArrayList<>(16);
        for (File file : unpackForAccount(zipFileName, task.getAccNo(), accountDir, loginDir, accountDir)) {
            DownloadListDetail detail = new DownloadListDetail();
            detail.setAccNo(task.getAccNo());
            detail.setTransDate(task.getTransDate());
            detail.setFileName(file.getName());
            detail.setFileLink(file.getName());
            detail.setBankFilePath(file.getPath());
            details.add(detail);
        }
        return details;
    }

    /**
     * The reconciliation twin of {@link #getDetailList(DownloadListTask, String)}: the zip is
     * looked for in FileStorageUtil.getReconciliationFileBakPath(login)/yyyyMMdd, then in the
     * account's reconciliation backup folder of the day, into which the files are unpacked.
     *
     * @throws ReceiptException when the zip is missing or cannot be unpacked
     */
    public static List<ReconciliationDetail> getDetailList(ReconciliationInfo task, String zipFileName) {
        String dateStr = LocalDateUtil.formatDate(task.getTransDate());
        String accountDir = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(task.getBankVersionId(), task.getAccNo(), dateStr);
        String loginDir = FileStorageUtil.getReconciliationFileBakPath(task.getBankLoginId()) + File.separator + dateStr;
        List<ReconciliationDetail> details = new ArrayList<>(16);
        for (File file : unpackForAccount(zipFileName, task.getAccNo(), accountDir, loginDir, accountDir)) {
            ReconciliationDetail detail = new ReconciliationDetail();
            detail.setAccNo(task.getAccNo());
            detail.setTransDate(task.getTransDate());
            detail.setFileName(file.getName());
            detail.setFileLink(file.getName());
            detail.setBankFilePath(file.getPath());
            details.add(detail);
        }
        return details;
    }

    private static List<File> unpackForAccount(String zipFileName, String accNo, String targetDir, String... zipDirs) {
        File zip = null;
        for (String dir : zipDirs) {
            File candidate = getFileByPath(dir, zipFileName);
            if (candidate.isFile()) {
                zip = candidate;
                break;
            }
        }
        if (zip == null) {
            throw new ReceiptException("回单压缩包" + zipFileName + "不存在");
        }
        File tempDir = new File(zip.getParentFile(), zip.getName() + "_unzip");
        try {
            if (!GZFileUtils.unZipFiles(zip.getPath(), tempDir.getPath())) {
                throw new ReceiptException("回单压缩包" + zipFileName + "解压失败");
            }
            Collection<File> files = FileUtils.listFiles(tempDir, null, true);
            boolean namesAccounts = false;
            for (File file : files) {
                if (accNo != null && file.getName().contains(accNo)) {
                    namesAccounts = true;
                    break;
                }
            }
            List<File> taken = new ArrayList<>(files.size());
            for (File file : files) {
                if (namesAccounts && !file.getName().contains(accNo)) {
                    continue;
                }
                if (!moveFile(file, targetDir, file.getName())) {
                    throw new ReceiptException("回单文件" + file.getName() + "移动到" + targetDir + "失败");
                }
                taken.add(getFileByPath(targetDir, file.getName()));
            }
            return taken;
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    private static List<String> readNames(File zip, Charset charset) throws IOException {
        List<String> names = new ArrayList<>(16);
        try (ZipFile zipFile = new ZipFile(zip, charset)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        }
        return names;
    }
}
