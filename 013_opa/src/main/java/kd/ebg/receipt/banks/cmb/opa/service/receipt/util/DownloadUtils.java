/*
 * Fetches one receipt file over HTTP GET into a directory, which is created first when needed. The
 * body is streamed into a sibling file named with a .part suffix, and only moved onto the final
 * name once the copy has finished, so the final name never holds a partial file.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * 按银行给出的地址（HTTP GET）下载回单文件
 */
public class DownloadUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DownloadUtils.class);

    /**
     * Three minutes in milliseconds (180000). It is applied separately to connecting and to each
     * read, so a stalled transfer fails instead of blocking indefinitely.
     */
    private static final int TIMEOUT = 3 * 60 * 1000;

    /**
     * 把 url 的内容存为 savePath/fileName（目录不存在时创建）；失败时抛出异常，不留下半个文件
     */
    public static void download(String url, String fileName, String savePath) {
        File target = FileCommonUtils.getFileByPath(savePath, fileName);
        File part = FileCommonUtils.getFileByPath(savePath, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ReceiptException("回单文件下载失败，HTTP " + status + "：" + url);
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            logger.info("回单文件已下载：{} -> {}", url, target.getPath());
        } catch (IOException e) {
            throw new ReceiptException("回单文件下载失败：" + url + "：" + e.getMessage(), e);
        } finally {
            // After a successful move the .part file no longer exists and delete just returns
            // false. After a failure it removes whatever was copied, so the next attempt starts
            // clean.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
