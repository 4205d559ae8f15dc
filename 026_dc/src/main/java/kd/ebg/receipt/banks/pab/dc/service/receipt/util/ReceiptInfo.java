/*
 * Holds one parsed reply: the return code and message from the head, the more-pages flag, and the
 * XML body after the head, as a plain bean.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 * 应答报文头中的返回码、返回描述、后续包标志和报文体
 */
public class ReceiptInfo {

    /**
     * Empty when the parsed message carries no return code, as the packing test shows for a
     * request message.
     */
    private String returnCode;

    private String returnMsg;

    /**
     * True when the head flags further packages after this one.
     */
    private boolean morePage;

    /**
     * The body text exactly as it follows the 222-byte head.
     */
    private String xmlStr;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public boolean isMorePage() {
        return morePage;
    }

    public void setMorePage(boolean morePage) {
        this.morePage = morePage;
    }

    public String getXmlStr() {
        return xmlStr;
    }

    public void setXmlStr(String xmlStr) {
        this.xmlStr = xmlStr;
    }
}
