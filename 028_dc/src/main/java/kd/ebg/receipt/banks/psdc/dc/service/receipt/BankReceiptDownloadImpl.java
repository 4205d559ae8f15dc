/*
 * Reuses the PSBC_SRDC download step unchanged for this bank version and reports only its own
 * business code.
 */
package kd.ebg.receipt.banks.psdc.dc.service.receipt;

/**
 * 下载回单文件：与邮储银行直联2.0（PSBC_SRDC）相同，从前置机文件目录按远程SFTP或前置机代理取5006推送的凭证文件，
 * 见 {@link kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptDownloadImpl}。
 */
public class BankReceiptDownloadImpl extends kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptDownloadImpl {

    @Override
    public String getBizCode() {
        return "PSBC_DC_BankReceiptDownload";
    }
}
