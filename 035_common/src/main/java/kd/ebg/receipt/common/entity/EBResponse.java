package kd.ebg.receipt.common.entity;

/**
 * Generic response of the customize service: a code (see EBResponseCode), a message and JSON data.
 */
public class EBResponse {

    private String code;

    private String message;

    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
