package kd.ebg.receipt.common.utils.reconciliation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * Packs a bank's OFD reconciliation statement for upload.
 */
public class OFDReconciliationUtils {

    /**
     * Zips the OFD file fileName, which lies in the account's reconciliation backup folder of the
     * day (bank version of the current EBContext), into a zip beside it named after the file with
     * ".zip" in place of its extension, and returns that zip's name. The OFD file stays; an older
     * zip of the same name is replaced.
     *
     * @throws ReceiptException when the OFD file is missing or the zip cannot be written
     */
    public static String handOFDReconciliationFile(String fileName, String accNo, LocalDate transDate) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String dir = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        File ofd = FileCommonUtils.getFileByPath(dir, fileName);
        if (!ofd.isFile()) {
            throw new ReceiptException("对账单文件" + fileName + "不存在");
        }
        int dot = fileName.lastIndexOf('.');
        String zipName = (dot > 0 ? fileName.substring(0, dot) : fileName) + ".zip";
        File zip = FileCommonUtils.getFileByPath(dir, zipName);
        try (OutputStream out = Files.newOutputStream(zip.toPath());
             ZipOutputStream zipOut = new ZipOutputStream(out)) {
            zipOut.putNextEntry(new ZipEntry(fileName));
            Files.copy(ofd.toPath(), zipOut);
            zipOut.closeEntry();
        } catch (IOException e) {
            throw new ReceiptException("对账单文件" + fileName + "压缩失败：" + e.getMessage(), e);
        }
        return zipName;
    }
}
