package kd.ebg.receipt.banks.hbb.dc.service.receipt.info;

/**
 * One receipt of the ReceiptQry reply: account, transaction date, serial, amount, and the name of
 * its PDF inside the bank's zip (account followed by hisJnlNo).
 */
public class DetailInfo {

    private String ACNO;

    private String TRANSDATE;

    private String JNLNO;

    private String AMOUNT;

    private String PDFFILENAME;

    public String getACNO() {
        return ACNO;
    }

    public void setACNO(String ACNO) {
        this.ACNO = ACNO;
    }

    public String getTRANSDATE() {
        return TRANSDATE;
    }

    public void setTRANSDATE(String TRANSDATE) {
        this.TRANSDATE = TRANSDATE;
    }

    public String getJNLNO() {
        return JNLNO;
    }

    public void setJNLNO(String JNLNO) {
        this.JNLNO = JNLNO;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getPDFFILENAME() {
        return PDFFILENAME;
    }

    public void setPDFFILENAME(String PDFFILENAME) {
        this.PDFFILENAME = PDFFILENAME;
    }
}
