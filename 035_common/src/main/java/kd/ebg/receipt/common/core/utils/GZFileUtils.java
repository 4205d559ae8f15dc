package kd.ebg.receipt.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.utils.CleanPathUtil;

/**
 * Unpacks the receipt archives banks deliver.
 */
public class GZFileUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GZFileUtils.class);

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Unpacks every entry of the zip into destDir, keeping the archive's folders and replacing
     * files of the same name; destDir is created when missing. Entry names are read as UTF-8, or
     * as GBK when they are not valid UTF-8 (archives made on Chinese Windows). Returns false, having
     * logged why, when the zip is missing or unreadable or an entry would land outside destDir.
     */
    public static boolean unZipFiles(String zipPath, String destDir) {
        File zip = new File(CleanPathUtil.cleanString(zipPath));
        if (!zip.isFile()) {
            logger.error("解压失败，压缩包不存在：{}", zipPath);
            return false;
        }
        Path dest = new File(CleanPathUtil.cleanString(destDir)).toPath().toAbsolutePath().normalize();
        try (ZipFile zipFile = open(zip)) {
            Files.createDirectories(dest);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    logger.error("解压失败，压缩包{}中的文件{}不在解压目录内", zipPath, entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            logger.error("解压" + zipPath + "失败：" + e.getMessage(), e);
            return false;
        }
    }

    private static ZipFile open(File zip) throws IOException {
        ZipFile utf8 = null;
        try {
            utf8 = new ZipFile(zip, StandardCharsets.UTF_8);
            // Decoding every name now makes a GBK archive fail here rather than halfway through.
            for (Enumeration<? extends ZipEntry> e = utf8.entries(); e.hasMoreElements(); ) {
                e.nextElement().getName();
            }
            return utf8;
        } catch (ZipException | IllegalArgumentException e) {
            if (utf8 != null) {
                utf8.close();
            }
            return new ZipFile(zip, GBK);
        }
    }
}
