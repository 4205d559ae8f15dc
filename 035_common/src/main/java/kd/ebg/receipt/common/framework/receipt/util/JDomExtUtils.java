/*
 * Adds two element helpers used by bank messages on top of JDomUtils.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * JDomUtils 加上部分银行报文需要的子节点列表与 CDATA 子节点
 */
public class JDomExtUtils extends JDomUtils {

    /**
     * 获取所有名为childName的子Element，没有时为空列表
     */
    @SuppressWarnings("unchecked")
    public static List<Element> getChildrenElement(Element parent, String childName) {
        // JDOM returns the parent's live child list, so changing the list changes the element.
        return parent.getChildren(childName);
    }

    /**
     * 增加一个内容为CDATA的子节点
     */
    public static Element addChildCDData(Element parent, String childName, String childValue) {
        Element child = new Element(childName);
        // A null value becomes an empty CDATA section, so the child element is still written.
        child.addContent(new CDATA(childValue == null ? "" : childValue));
        parent.addContent(child);
        return child;
    }
}
