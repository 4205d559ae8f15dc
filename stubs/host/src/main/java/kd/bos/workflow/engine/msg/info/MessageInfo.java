/*
 * Holds each value it is given, with no getters and no checks; toString prints every field, nulls
 * included, for the message centre's log.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Stands in for the host platform's message-centre message: it holds what the project sets, and
 * prints it for the log of {@code MessageCenterServiceHelper}.
 */
public class MessageInfo {

    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    private ILocaleString messageTag;
    private Long senderId;
    private String type;
    private String entityNumber;
    private String operation;
    private String tplScene;
    private String notifyType;
    private Map<String, Object> params;

    public void setMessageTitle(ILocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setMessageContent(ILocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageTag(ILocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setTplScene(String tplScene) {
        this.tplScene = tplScene;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "MessageInfo{title=" + messageTitle + ", content=" + messageContent + ", tag=" + messageTag
                + ", senderId=" + senderId + ", type=" + type + ", entityNumber=" + entityNumber
                + ", operation=" + operation + ", tplScene=" + tplScene + ", notifyType=" + notifyType
                + ", params=" + params + "}";
    }
}
