package kd.ebg.receipt.common.framework.conf;

/**
 * The settings of one bank login: the stored values over the defaults its bank version declares.
 */
public interface IParameter {

    /**
     * @return the value of the setting, or null when neither stored nor declared
     */
    String getBankParameter(String key);
}
