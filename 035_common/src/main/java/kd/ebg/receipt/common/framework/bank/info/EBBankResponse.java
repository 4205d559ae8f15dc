/*
 * Response bean pairing a BankHeader with its own extData string, kept apart from the extData
 * field inside the header.
 */
package kd.ebg.receipt.common.framework.bank.info;

public class EBBankResponse {

    private BankHeader header;

    private String extData;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
