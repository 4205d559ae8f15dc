package kd.bos.servicehelper.workflow;

import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the host platform's message centre: nothing is sent; the message that would be
 * sent is logged.
 */
public class MessageCenterServiceHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageCenterServiceHelper.class);

    private MessageCenterServiceHelper() {
    }

    public static void sendMessage(MessageInfo message) {
        LOGGER.info("Message centre would send: {}", message);
    }
}
