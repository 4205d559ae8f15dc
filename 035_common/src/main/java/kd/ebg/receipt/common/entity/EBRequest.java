package kd.ebg.receipt.common.entity;

import kd.ebg.receipt.common.entity.api.EBBaseRequest;

/**
 * Generic request of the customize service, carrying a business name and its JSON data.
 */
public class EBRequest extends EBBaseRequest {

    private String bizName;

    private String data;

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
