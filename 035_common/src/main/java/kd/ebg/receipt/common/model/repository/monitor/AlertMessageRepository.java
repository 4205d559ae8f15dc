package kd.ebg.receipt.common.model.repository.monitor;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * Log of the alerts sent to users (entity receipt_alert_message).
 */
@Component
public class AlertMessageRepository {

    private static final String ALERT_MESSAGE_ENTITY = "receipt_alert_message";

    /**
     * Stores one sent alert for the current tenant.
     *
     * @param messageSource where the alert comes from
     * @param alertType     ReceiptAlertTypeEnum code
     * @param recUser       receiver
     * @param sendTime      when it was sent
     * @param content       the text sent
     * @param result        the sender's result
     */
    public void save(String messageSource, String alertType, String recUser, Date sendTime, String content, String result) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ALERT_MESSAGE_ENTITY);
        dynamicObject.set("message_source", messageSource);
        dynamicObject.set("alert_type", alertType);
        dynamicObject.set("rec_user", recUser);
        dynamicObject.set("send_time", sendTime);
        dynamicObject.set("content", content);
        dynamicObject.set("result", result);
        dynamicObject.set("custom_id", RequestContext.get().getTenantId());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }
}
