package kd.bos.login.utils.sms.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the host platform's SMS sender: nothing is sent; the text that would be sent is
 * logged. Answers false when there is no number or no text to send.
 */
public class KDSMSSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(KDSMSSender.class);

    public boolean sendMessage(String mobile, String content, String sign) {
        if (mobile == null || mobile.trim().isEmpty() || content == null || content.isEmpty()) {
            LOGGER.warn("SMS not sent: mobile={}, content={}", mobile, content);
            return false;
        }
        LOGGER.info("SMS would be sent to {}: [{}] {}", mobile, sign, content);
        return true;
    }
}
