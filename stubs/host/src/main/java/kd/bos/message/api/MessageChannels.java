package kd.bos.message.api;

/**
 * Stands in for the host platform's message channel names.
 */
public class MessageChannels {

    public static final String EMAIL = "email";

    private MessageChannels() {
    }
}
