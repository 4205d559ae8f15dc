package kd.ebg.receipt.common.entity.api;

/**
 * Base of the front-API requests: the calling customer and the request time (epoch milliseconds),
 * checked by FrontCheckUtil.
 */
public class EBBaseRequest {

    private String customerID;

    private Long timestamp;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
