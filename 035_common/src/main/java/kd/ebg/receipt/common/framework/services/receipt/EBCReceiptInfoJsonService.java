package kd.ebg.receipt.common.framework.services.receipt;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Service;

/**
 * The receipt JSON kept per downloaded file (entity receipt_info_json: detail_id = id of the
 * receipt_detail row, json, custom_id).
 */
@Service
public class EBCReceiptInfoJsonService {

    private static final String RECEIPT_INFO_JSON_ENTITY = "receipt_info_json";

    /**
     * Stores the receipt JSON of the receipt_detail row with this id.
     */
    public void save(Long detailId, String json, String customId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(RECEIPT_INFO_JSON_ENTITY);
        dynamicObject.set("detail_id", detailId);
        dynamicObject.set("json", json);
        dynamicObject.set("custom_id", customId);
        dynamicObject.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Deletes the JSON rows of these receipt_detail ids. A null or empty list does nothing.
     */
    public void deleteByDetailIdList(List<Long> detailIds) {
        if (detailIds == null || detailIds.isEmpty()) {
            return;
        }
        DeleteServiceHelper.delete(RECEIPT_INFO_JSON_ENTITY, new QFilter("detail_id", "in", detailIds).toArray());
    }
}
