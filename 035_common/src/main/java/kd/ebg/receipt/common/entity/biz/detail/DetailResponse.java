package kd.ebg.receipt.common.entity.biz.detail;

import java.util.List;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * Transaction details returned for a DetailRequest.
 */
public class DetailResponse {

    private List<DetailInfo> details;

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }
}
