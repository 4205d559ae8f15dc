/*
 * Raised when stored settings can't be built into a config object; EBConfigBuilder rewraps field
 * failures with the class name and key.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 配置无法处理（配置类未标记、字段类型无转换器、配置值无法转换等）
 */
public class ConfigUnhandleException extends ReceiptException {

    public ConfigUnhandleException(String message) {
        super(message);
    }

    public ConfigUnhandleException(Throwable cause) {
        super(cause);
    }

    public ConfigUnhandleException(String message, Throwable cause) {
        super(message, cause);
    }
}
