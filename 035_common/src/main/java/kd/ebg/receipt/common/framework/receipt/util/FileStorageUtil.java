/*
 * Resolves and creates the local folders where receipt and statement files are backed up. Each
 * public method picks a top folder name and hands it, with the remaining path pieces, to folder.
 * folder checks every piece, joins them under the root, creates the directories and returns the
 * absolute path.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * 回单、对账单文件的本地备份目录。
 * 根目录取系统属性 {@value #ROOT_PROPERTY}，未设置时为 user.dir 下的 receipt_file 目录：
 * <pre>
 * 根目录/receipt/版本号或前置机/账号/日期           回单备份
 * 根目录/receipt_batch/版本号或前置机/日期           回单批量文件（总包、解压目录）
 * 根目录/reconciliation/版本号或前置机/账号/日期    对账单备份
 * </pre>
 * 返回的目录已创建。
 */
public class FileStorageUtil {

    /**
     * 本地文件根目录的系统属性名
     */
    public static final String ROOT_PROPERTY = "ebg.receipt.file.root";

    private static final String RECEIPT_FOLDER = "receipt";
    private static final String RECEIPT_BATCH_FOLDER = "receipt_batch";
    private static final String RECONCILIATION_FOLDER = "reconciliation";

    /**
     * 回单备份目录：按版本号（或前置机）
     */
    public static String getFileBakPath(String bankVersionId) {
        return folder(RECEIPT_FOLDER, bankVersionId);
    }

    /**
     * 回单备份目录：按版本号、账号和日期
     */
    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String dateStr) {
        return folder(RECEIPT_FOLDER, bankVersionId, accNo, dateStr);
    }

    /**
     * 回单批量文件目录：按版本号（或前置机）和日期
     */
    public static String getFileBatchBakPathByTransDate(String bankVersionId, String dateStr) {
        return folder(RECEIPT_BATCH_FOLDER, bankVersionId, dateStr);
    }

    /**
     * 对账单备份目录：按版本号（或前置机）
     */
    public static String getReconciliationFileBakPath(String bankVersionId) {
        return folder(RECONCILIATION_FOLDER, bankVersionId);
    }

    /**
     * 对账单备份目录：按版本号、账号和日期
     */
    public static String getReconciliationFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String dateStr) {
        return folder(RECONCILIATION_FOLDER, bankVersionId, accNo, dateStr);
    }

    private static String folder(String... names) {
        File folder = new File(getRootPath());
        for (String name : names) {
            folder = new File(folder, checkName(name));
        }
        // mkdirs can return false when another thread created the folder first, so isDirectory is
        // checked again before failing.
        if (!folder.exists() && !folder.mkdirs() && !folder.isDirectory()) {
            throw new ReceiptException("无法创建目录：" + folder.getAbsolutePath());
        }
        return folder.getAbsolutePath();
    }

    private static String getRootPath() {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null || root.trim().isEmpty()) {
            // The root is read on every call, so changing the system property moves later folders;
            // a blank value counts as unset.
            root = System.getProperty("user.dir") + File.separator + "receipt_file";
        }
        return root;
    }

    /**
     * 目录名来自任务数据，不能为空，也不能跳出根目录
     */
    private static String checkName(String name) {
        // A name such as "a/b" would otherwise create two levels, and ".." would step outside the
        // root.
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\")
                || ".".equals(name) || "..".equals(name)) {
            throw new ReceiptException("非法的目录名：" + name);
        }
        return name;
    }
}
