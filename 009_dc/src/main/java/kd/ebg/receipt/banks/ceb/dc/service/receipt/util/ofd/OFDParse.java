/*
 * Reads child elements of an OFD-related XML reply with JDOM, always looking them up in the parent
 * element's own namespace. The helpers either require a child, read its text or test for its
 * presence, and handleErrorResponse uses the presence test to turn a reply without TransContent
 * into a ReceiptException.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.jdom.Element;

/**
 * ofd解析
 */
public class OFDParse {
    /**
     * 获取节点 不能为空
     */
    public static Element getUnNullChildElement(Element root, String childrenName) {
        // Searching in root's namespace means a child written without that namespace is not found
        // and triggers the exception.
        Element child = root.getChild(childrenName, root.getNamespace());
        if (child != null) {
            return child;
        } else {
            throw new RuntimeException("节点<" + root.getName() + ">下未包含节点<" + childrenName + ">");
        }
    }

    /**
     * 获取节点的值
     */
    public static String getChildText(Element root, String childrenName) {
        // Returns null when the child is absent, so callers must handle a missing node themselves.
        String text = root.getChildText(childrenName, root.getNamespace());
        return text;
    }

    /**
     * 判断当前节点中是否包含子节点
     */
    public static boolean isContainNodeByName(Element root, String childrenName) {
        Element child = root.getChild(childrenName, root.getNamespace());
        if (child != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理接口错误码
     */
    public static void handleErrorResponse(Element root, String code) {
        // A reply counts as failed only when TransContent is missing; the code and message are
        // then read from attributes of the root itself.
        if (!isContainNodeByName(root, "TransContent")) {
            String returnCode = root.getAttributeValue("ReturnCode");
            String returnMsg = root.getAttributeValue("ReturnMsg");
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(code).append("接口返回错误：错误码：[").append(returnCode).append("]");
            errorMsg.append("错误描述[").append(returnMsg).append("]");
            throw new ReceiptException(errorMsg.toString());
        }
    }
}
