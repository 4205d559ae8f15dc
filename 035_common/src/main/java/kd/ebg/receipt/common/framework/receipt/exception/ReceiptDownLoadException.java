/*
 * Reports a receipt download failure with a message only.
 */
package kd.ebg.receipt.common.framework.receipt.exception;

/**
 * 回单下载失败
 */
public class ReceiptDownLoadException extends ReceiptException {

    public ReceiptDownLoadException(String message) {
        super(message);
    }
}
