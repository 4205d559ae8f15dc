/*
 * Static lookups of a direct child of a JDOM element, each aimed at bank replies. The NotNull
 * variants throw a service exception that names the missing child, while the text lookup that
 * tolerates absence returns an empty string instead.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.util;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

import org.jdom.Element;

/**
 * 用于获取元素,以简化编程
 *
 */

public class DomHelper {

    /**
     * 以String形式单个获取非空节点
     *
     * @param tips      提示消息
     */
    public static String getChildTextNotNull(Element element, String childName, String tips) {
        String text = element.getChildText(childName);
        // Only absence throws; a child that is present but empty returns "" and passes.
        if (null == text) {
            throw EBExceiptionUtil.serviceException("返回数据中未包含子节点 <" + childName + ">(" + tips + "),请检查返回数据是否正确");
        }
        return text;
    }

    /**
     * 以String形式单个获取节点,如果为null,用""替代
     */
    public static String getChildTextNullAsBlank(Element element, String childName) {
        String text = element.getChildText(childName);
        // Lets optional fields such as a return message be appended without null checks.
        if (null == text) {
            return "";
        }
        return text;
    }

    /**
     * 以Element形式单个获取非空节点
     */
    public static Element getChildElementNotNull(Element element, String childName) {
        Element text = element.getChild(childName);
        // Throwing here means callers can dereference the result without a null test.
        if (null == text) {
            throw EBExceiptionUtil.serviceException("返回数据中未包含节点<" + childName + ">,请检查返回数据是否正确");
        }
        return text;
    }


}
