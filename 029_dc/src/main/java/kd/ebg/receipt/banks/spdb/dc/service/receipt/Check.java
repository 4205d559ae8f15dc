/*
 * Finds a node's position in a signed bank response string, or a required child element in a
 * parsed response. When the node is absent it throws a service exception that names the node, so
 * callers never receive -1 or null.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

import org.jdom.Element;

public class Check {

    /**
     * dataType only prefixes the error text, which tells the verify-signature caller apart from
     * the signing caller.
     */
    private static int getIndex(String dataType, String signed, String node) {
        int index = signed.indexOf(node);
        if (-1 == index) {
            throw EBExceiptionUtil.serviceException(dataType + " 银行响应数据中没有包含" + node + "节点");
        }
        return index;
    }

    public static int getDecodeSignIndex(String signed, String node) {
        return getIndex("验证签名", signed, node);
    }

    public static int getSignIndex(String signed, String node) {
        return getIndex("签名", signed, node);
    }

    public static Element checkNoNullChildElement(Element parent, String node) {
        Element child = parent.getChild(node);
        if (null == child) {
            throw EBExceiptionUtil.serviceException("节点" + parent + "中没有包含子节点" + node + "节点,请检查银行响应报文是否包含该节点.");
        }
        return child;
    }

}
