/*
 * Reuses PSBC_SRDC's receipt list fetch unchanged and overrides only the business code, so PSBC_DC
 * registers the handler under its own code.
 */
package kd.ebg.receipt.banks.psdc.dc.service.receipt;

/**
 * 获取回单文件列表：与邮储银行直联2.0（PSBC_SRDC）相同的前置机报文，1026查询当日交易明细，
 * 逐笔5006凭证下载，见 {@link kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptFetchListImpl}。
 */
public class BankReceiptFetchListImpl extends kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptFetchListImpl {

    @Override
    public String getBizCode() {
        return "PSBC_DC_BankReceiptFetchList";
    }
}
