/*
 * Wraps JDOM child lookups with three policies for a missing child: throw a service exception
 * naming the tag, return null, or return an empty string. It also serialises documents or elements
 * to compact text. The login parser uses the NotNull variants for fields a reply must carry, so a
 * malformed bank reply fails with a readable message rather than a later NullPointerException.
 */
package kd.ebg.receipt.banks.nbcb.dc.services;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class DomHelper {
    /**
     * JDOM returns null only when the child is absent; an empty child yields "" and passes this
     * check.
     */
    public static String getChildTextNotNull(Element element, String childName) throws EBServiceException {
        String text = element.getChildText(childName);
        if (null == text)
            throw EBExceiptionUtil.serviceException("返回数据中未包含子节点 <" + childName + ">,请检查返回数据是否正确");
        return text;
    }

    /**
     * Same check, but adds a readable label in brackets, for example "<retCode>(交易返回码)".
     */
    public static String getChildTextNotNull(Element element, String childName, String tips) throws EBServiceException {
        String text = element.getChildText(childName);
        if (null == text)
            throw EBExceiptionUtil.serviceException("返回数据中未包含子节点 <" + childName + ">(" + tips + "),请检查返回数据是否正确");
        return text;
    }

    /**
     * Returns null for a missing child, so callers must handle it, as the login parser does for
     * errorMsg.
     */
    public static String getChildText(Element element, String childName) throws EBServiceException {
        String text = element.getChildText(childName);
        return text;
    }

    /**
     * An absent child becomes "", so callers cannot tell a missing child from an empty one.
     */
    public static String getChildTextNullAsBlank(Element element, String childName) throws EBServiceException {
        String text = element.getChildText(childName);
        if (null == text) {
            return "";
        }
        return text;
    }

    /**
     * Element counterpart of getChildTextNotNull.
     */
    public static Element getChildElementNotNull(Element element, String childName) throws EBServiceException {
        Element child = element.getChild(childName);
        if (null == child)
            throw EBExceiptionUtil.serviceException("返回数据中未包含节点<" + childName + ">,请检查返回数据是否正确");
        return child;
    }

    public static Element getChildElement(Element element, String childName) throws EBServiceException {
        return element.getChild(childName);
    }

    public static String doc2StringPlain(Document doc, String encoding) {
        // Plain form: no indentation.
        return doc2String(doc, encoding, "", false);
    }

    public static String doc2String(Document doc, String encoding, String ident, boolean newLine) {
        XMLOutputter xmlOutputter = new XMLOutputter();
        // For a document, the encoding only names the charset in the XML declaration; the result
        // is still a Java String.
        xmlOutputter.setEncoding(encoding);
        xmlOutputter.setIndent(ident);
        // Empty elements are written as <a></a> rather than <a/>.
        xmlOutputter.setExpandEmptyElements(Boolean.TRUE);
        // trim removes any leading or trailing whitespace around the serialised text.
        String result = xmlOutputter.outputString(doc).trim();
        return result;
    }

    public static String element2StringPlain(Element element, String encoding) {
        // An element is written without an XML declaration, which suits embedding a fragment.
        return element2String(element, encoding, "", false);
    }

    public static String element2String(Element element, String encoding, String ident, boolean newLine) {
        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setEncoding(encoding);
        xmlOutputter.setIndent(ident);
        xmlOutputter.setExpandEmptyElements(Boolean.TRUE);
        String result = xmlOutputter.outputString(element).trim();
        return result;
    }
}
