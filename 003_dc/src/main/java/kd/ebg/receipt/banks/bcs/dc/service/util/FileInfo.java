/*
 * A plain mutable holder of three strings, each with a getter and setter and no checks, so any of
 * them stays null until it is set.
 */
package kd.ebg.receipt.banks.bcs.dc.service.util;

/**
 * 长沙银行交易明细中取回单所需的字段：主机流水号、借贷标识、交易金额
 */
public class FileInfo {

    private String HOST_SERIAL_NO;

    private String CRDR_FLAG;

    private String AMT;

    public String getHOST_SERIAL_NO() {
        return HOST_SERIAL_NO;
    }

    public void setHOST_SERIAL_NO(String HOST_SERIAL_NO) {
        this.HOST_SERIAL_NO = HOST_SERIAL_NO;
    }

    public String getCRDR_FLAG() {
        return CRDR_FLAG;
    }

    public void setCRDR_FLAG(String CRDR_FLAG) {
        this.CRDR_FLAG = CRDR_FLAG;
    }

    public String getAMT() {
        return AMT;
    }

    public void setAMT(String AMT) {
        this.AMT = AMT;
    }
}
