/*
 * Turns one row of a BOCOM summary file into a receipt and names its archived copy. parse splits
 * the row on the separator; with isNew, every field after the account moves one place right to
 * make room for the serial column. parse returns null for rows it skips. getFileName gives the PDF
 * name inside the sub-package, and getReceiptName gives the name the file is archived under.
 */
package kd.ebg.receipt.banks.bocom.dc.service.receipt.info;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;

/**
 * 交通银行回单子包汇总文件（&lt;账号&gt;_&lt;yyyyMMdd&gt;.txt）中的一行回单，字段以"|!"分隔：
 * <pre>
 * 旧格式：回单日期|!回单编号|!账号|!回单文件名|!借贷标志|!金额|!对方账号|!对方户名
 * 新格式：回单日期|!回单编号|!账号|!序号|!回单文件名|!借贷标志|!金额|!对方账号|!对方户名
 * </pre>
 * 回单文件名是子包中的PDF文件名；归档文件名为 账号_回单日期_回单编号[_序号]_金额_借贷标志.pdf。
 */
public class BocomReceipt {

    private static final String SEPARATOR = "|!";

    private String transDate;

    private String receiptNo;

    private String accNo;

    private String serialNo;

    private String fileName;

    private String cdFlag;

    private String amount;

    private String oppAccNo;

    private String oppAccName;

    /**
     * 解析一行；空行、字段不全、不是该账号的行或没有回单文件名的行返回null（跳过）。
     */
    public static BocomReceipt parse(String line, String accNo, boolean isNew) {
        if (EBGStringUtils.isEmpty(line) || line.trim().isEmpty()) {
            return null;
        }
        String[] fields = EBGStringUtils.split(line.trim(), SEPARATOR);
        // The shift makes the minimum 7 fields for the old layout and 8 for the new one; the
        // counterparty name is the only field allowed to be absent.
        int shift = isNew ? 1 : 0;
        if (fields.length < 7 + shift) {
            return null;
        }
        BocomReceipt receipt = new BocomReceipt();
        // Dashes are removed, so 2024-03-05 and 20240305 both become 20240305.
        receipt.transDate = fields[0].trim().replace("-", "");
        receipt.receiptNo = fields[1].trim();
        receipt.accNo = fields[2].trim();
        receipt.serialNo = isNew ? fields[3].trim() : "";
        receipt.fileName = fields[3 + shift].trim();
        receipt.cdFlag = fields[4 + shift].trim();
        receipt.amount = fields[5 + shift].trim();
        receipt.oppAccNo = fields[6 + shift].trim();
        receipt.oppAccName = fields.length > 7 + shift ? fields[7 + shift].trim() : "";
        // The account filter runs after the row is fully read, so rows of other accounts in the
        // same summary, and rows with a blank file name, yield null.
        if (!receipt.accNo.equals(accNo) || EBGStringUtils.isEmpty(receipt.fileName)) {
            return null;
        }
        return receipt;
    }

    /**
     * 子包中的回单文件名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 归档回单文件名：账号_回单日期_回单编号[_序号]_金额_借贷标志.pdf
     */
    public String getReceiptName() {
        StringBuilder name = new StringBuilder(accNo).append('_').append(transDate).append('_').append(receiptNo);
        // Only new-format rows carry a serial. An old row gives acc_20240305_R1_100.00_D.pdf,
        // while a new row with serial 7 gives acc_20240305_R1_7_9.90_C.pdf.
        if (EBGStringUtils.isNotEmpty(serialNo)) {
            name.append('_').append(serialNo);
        }
        return name.append('_').append(amount).append('_').append(cdFlag).append(".pdf").toString();
    }
}
