/*
 * Holds one row as plain strings, without parsing the date or the amount. BankReceiptFetchListImpl
 * builds the file name from TRNDT, HOSTSEQNO, DRCRFLAG and TRNAMT. It builds the link from TRNDT,
 * HOSTSEQNO and OPPOACCTNO, and BankReceiptDownloadImpl later splits that link. A null OPPOACCTNO
 * is replaced there by an empty string.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt.api;

/**
 * One row of the ZTSA63Q03 reply: a transaction that has an electronic receipt.
 */
public class DetailInfo {

    /**
     * 借贷标志
     */
    private String DRCRFLAG;

    /**
     * 交易金额
     */
    private String TRNAMT;

    /**
     * 对方账号，可能为空
     */
    private String OPPOACCTNO;

    /**
     * 交易日期
     */
    private String TRNDT;

    /**
     * 主机流水号
     */
    private String HOSTSEQNO;

    public String getDRCRFLAG() {
        return DRCRFLAG;
    }

    public void setDRCRFLAG(String DRCRFLAG) {
        this.DRCRFLAG = DRCRFLAG;
    }

    public String getTRNAMT() {
        return TRNAMT;
    }

    public void setTRNAMT(String TRNAMT) {
        this.TRNAMT = TRNAMT;
    }

    public String getOPPOACCTNO() {
        return OPPOACCTNO;
    }

    public void setOPPOACCTNO(String OPPOACCTNO) {
        this.OPPOACCTNO = OPPOACCTNO;
    }

    public String getTRNDT() {
        return TRNDT;
    }

    public void setTRNDT(String TRNDT) {
        this.TRNDT = TRNDT;
    }

    public String getHOSTSEQNO() {
        return HOSTSEQNO;
    }

    public void setHOSTSEQNO(String HOSTSEQNO) {
        this.HOSTSEQNO = HOSTSEQNO;
    }
}
