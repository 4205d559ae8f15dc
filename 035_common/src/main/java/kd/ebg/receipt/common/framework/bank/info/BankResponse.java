package kd.ebg.receipt.common.framework.bank.info;

/**
 * Result code and message of one bank reply, as a bank's parser reads them from the reply header.
 */
public class BankResponse {

    private String responseCode;

    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
