/*
 * Wraps JDOM to read child elements and their text, build element trees, and convert between XML
 * strings and Document or Element objects. The serializers set up an XMLOutputter with an
 * encoding, an indent and a line separator, and expand empty elements into open and close pairs.
 * Several of them also strip trailing line breaks. The parsers first cut any text before the XML
 * declaration or prepend one that names the given encoding, then encode the string with that same
 * charset for a SAXBuilder that rejects DOCTYPE declarations and loads no external entities or
 * DTDs. The root2String variants detach the root from its parent, so they change the caller's
 * tree.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.ByteArrayInputStream;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDomUtils {
    /**
     * Only the root2String methods use this logger, to record a failure before they return null.
     */
    private static Logger logger = LoggerFactory.getLogger(JDomUtils.class);

    public JDomUtils() {
    }

    /**
     * 从Element中获取不为<code>NULL</code>的子Element
     **/
    public static Element getUnNullChildElement(Element parent, String childName) {
        // getChild matches only direct children with this name in no namespace. A missing child
        // raises a RuntimeException naming both parent and child, whereas getChildElement returns
        // null.
        Element child = parent.getChild(childName);
        if (child != null) {
            return child;
        } else {
            throw new RuntimeException("节点<" + parent.getName() + ">下未包含节点<" + childName + ">");
        }
    }

    /**
     * 从Element中TextTrim值不含为NULL
     **/
    public static String getUnNullTextTrim(Element parent) {
        // getTextTrim joins the element's direct text and removes leading and trailing whitespace.
        String child = parent.getTextTrim();
        if (child != null) {
            return child;
        } else {
            throw new RuntimeException("节点<" + parent.getName() + ">下未包含TEXT节点");
        }
    }


    /**
     * 从Element中获取某子Element拥有的Text值,不含为NULL
     **/
    public static String getUnNullChildText(Element parent, String childName) {
        // getChildText gives null only when the child is absent. An existing but empty child gives
        // "" and passes the check.
        String childText = parent.getChildText(childName);
        if (childText != null) {
            return childText;
        } else {
            throw new RuntimeException("节点<" + parent.getName() + ">下子节点<" + childName + ">的Text值为NULL.");
        }
    }

    /**
     * 从Element中获取某子Element拥有的TextTrim值,不含为NULL
     **/
    public static String getUnNullChildTextTrim(Element parent, String childName) {
        // The delegate runs first, so a missing child still throws, and trimming happens only
        // after that check: "  12 " becomes "12".
        String childText = getUnNullChildText(parent, childName);
        return childText.trim();
    }

    /**
     * 根据给定的名称创建根Element
     * @param rootName 根Element的名称
     * @return 利用给定名称构造的根Element实例
     */
    public static Element createRoot(String rootName) {
        Element root = new Element(rootName);
        return root;
    }

    /**
     * 新增子元素
     * @param parent 插入到哪个父节点下面
     * @param childName 子元素的tag
     * @return 新增的子元素节点
     */
    public static Element addChild(Element parent, String childName) {
        Element child = new Element(childName);
        // New content is appended after existing content, so children keep their insertion order.
        parent.addContent(child);
        return child;
    }

    /**
     * 增加一个子节点
     * @param parent 给哪个父节点增加子节点
     * @param childElement 增加的子节点的元素对象
     */
    public static void addChild(Element parent, Element childElement) {
        // JDOM refuses to add an element that already has a parent, so detach it from its old
        // parent first.
        parent.addContent(childElement);
    }

    /**
     * 增加一个带有文本节点的子节点
     * @param parent 给哪个父节点增加子节点
     * @param childName 增加的子节点
     * @param childValue 增加的子节点的值
     * @return 新增加的Element对象
     */
    public static Element addChild(Element parent, String childName, String childValue) {
        Element child = new Element(childName);
        // A null value becomes empty text, so the child still appears and serializes as an empty
        // pair such as <name></name>.
        child.setText(childValue == null ? "" : childValue);
        parent.addContent(child);
        return child;
    }

    /**
     * 获取子Element，不存在时返回<code>NULL</code>
     **/
    public static Element getChildElement(Element parent, String childName) {
        // Returns null when the child is absent. Use getUnNullChildElement when absence is an
        // error.
        return parent.getChild(childName);
    }

    /**
     * 获取子Element的Text值，子Element不存在时返回<code>NULL</code>
     **/
    public static String getChildText(Element parent, String childName) {
        return parent.getChildText(childName);
    }

    /**
     * 将Element转换为不缩进、不换行、不带XML声明的String
     */
    public static String element2StringPlain(Element element, String encoding) {
        XMLOutputter outputter = new XMLOutputter();
        outputter.setEncoding(encoding);
        outputter.setIndent("");
        outputter.setNewlines(false);
        outputter.setExpandEmptyElements(true);
        // Serializing an Element rather than a Document writes no XML declaration. The trim drops
        // whitespace around the markup.
        return outputter.outputString(element).trim();
    }

    /**
     * When newlines is true the separator is "\n". When it is false the separator is empty. The
     * output has no declaration because only the element is written.
     */
    public static String e2Str(Element element, String indent, String encoding, boolean newlines) {
        String newLineString = "";
        if (newlines) {
            newLineString = "\n";
        }
        XMLOutputter outputter = new XMLOutputter();
        outputter.setEncoding(encoding);
        outputter.setIndent(indent);
        outputter.setLineSeparator(newLineString);
        outputter.setExpandEmptyElements(true);
        return outputter.outputString(element);
    }

    public static String e2StrGBK(Element element) {
        // Fixed four-space indent with "\n" line breaks. e2StrUTF8 below differs only in the
        // charset name.
        return e2Str(element, "    ", "GBK", true);
    }

    public static String e2StrUTF8(Element element) {
        return e2Str(element, "    ", "UTF-8", true);
    }

    /**
     * The output starts with an XML declaration that names the given encoding. The result is still
     * a Java String, so the bytes a caller sends must use the same charset.
     */
    public static String doc2Str(Document document, String indent, String encoding, boolean newlines) {
        XMLOutputter outputter = new XMLOutputter();
        String newLineString = "";
        if (newlines) {
            newLineString = "\n";
        }
        outputter.setEncoding(encoding);
        outputter.setIndent(indent);
        outputter.setLineSeparator(newLineString);
        outputter.setExpandEmptyElements(true);
        String result = outputter.outputString(document);
        //去掉末尾多余的换行
        while (result.endsWith("\r\n")) {
            int crlfIndex = result.lastIndexOf("\r\n");
            result = result.substring(0, crlfIndex);
        }
        while (result.endsWith("\n")) {
            int lfIndex = result.lastIndexOf("\n");
            result = result.substring(0, lfIndex);
        }
        return result;
    }

    /**
     * These wrappers differ only in the charset they name: GBK, GB2312, GB18030 or UTF-8.
     */
    public static String doc2StrGBK(Document document) {
        return doc2Str(document, "    ", "GBK", true);
    }

    public static String doc2StrGB2312(Document document) {
        return doc2Str(document, "    ", "GB2312", true);
    }

    public static String doc2StrGB18030(Document document) {
        String content = doc2Str(document, "    ", "GB18030", true);
        return content;
    }

    public static String doc2StrUTF8(Document document) {
        return doc2Str(document, "    ", "UTF-8", true);
    }

    public static Document str2Doc(String content, String encoding) {
        try {
            // A null input gives a null Document rather than an exception.
            if (content == null) {
                return null;
            } else {
                // Any text before the first "<?" is dropped, so "abc<?xml version=\"1.0\"?><r/>"
                // parses from "<?xml". Any processing instruction counts here, not only a
                // declaration.
                if (-1 != content.indexOf("<?")) {
                    content = content.substring(content.indexOf("<?"));
                }
                // Content without "<?" gets a declaration naming the given encoding, followed by a
                // newline.
                if (-1 == content.indexOf("<?")) {
                    content = "<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>\n" + content;
                }
            }
            SAXBuilder builder = new SAXBuilder();
            // With DOCTYPE declarations disallowed, any input that contains one fails to parse and
            // lands in the catch below.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The bytes are produced with the same charset the prepended declaration names, so the
            // parser decodes them as written.
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes(encoding));
            Document document = builder.build(bais);
            return document;
        } catch (Exception e) {
            // Every failure is rethrown as a RuntimeException carrying the cause, including an
            // unsupported charset name from getBytes and malformed XML.
            throw new RuntimeException("将String转化为document对象出现异常,原因:" + e.getMessage(), e);
        }
    }

    /**
     * 将根节点转换为String对象
     */
    public static String root2StringWithoutXMLDeclaration(Element root, String encoding) {
        // Delegates with formated set to false.
        return root2StringWithoutXMLDeclaration(root, encoding, false);
    }

    public static String root2String(Element root, String encoding) {
        return root2String(root, encoding, false);
    }

    /**
     * 将跟节点转换为String
     */
    private static String root2String(Element root, String encoding, boolean formated) {

        // The root is wrapped in a new Document so that the output carries an XML declaration.
        XMLOutputter outputter = new XMLOutputter();
        String result;
        Document document;

        try {
            // A JDOM Document cannot adopt an element that already has a parent. Detaching removes
            // the root from the caller's tree.
            if (root.getParent() != null) {
                root.detach();
            }
            document = new Document(root);
            outputter.setEncoding(encoding);
            outputter.setIndent("    ");
            outputter.setExpandEmptyElements(true);
            result = outputter.outputString(document);

            //去掉末尾多余的换行
            while (result.endsWith("\r\n")) {
                int crlfIndex = result.lastIndexOf("\r\n");
                result = result.substring(0, crlfIndex);
            }
            while (result.endsWith("\n")) {
                int lfIndex = result.lastIndexOf("\n");
                result = result.substring(0, lfIndex);
            }

            return result;
        } catch (Throwable t) {
            logger.error("root2String-error", t);
            return null;
        }
    }

    /**
     * When formated is true, the element is written with a four-space indent, re-parsed through
     * string2Root (which applies filterMsg and can throw), and the new root is written again with
     * the same indented outputter. The original element is then not the one serialized. Either
     * path writes no declaration.
     */
    public static String root2StringWithoutXMLDeclaration(Element root, String encoding, boolean formated) {
        XMLOutputter outputter = new XMLOutputter();
        if (formated) {
            outputter.setEncoding(encoding);
            outputter.setIndent("    ");
            outputter.setExpandEmptyElements(true);
            String msg = outputter.outputString(root);
            root = JDomUtils.string2Root(msg, encoding);
        }

        return outputter.outputString(root);
    }

    /**
     * 将报文转化为根节点
     */
    public static Element string2Root(String content, String encoding) {
        // string2Document throws on failure, so getRootElement is never called on a null Document.
        Document document = string2Document(content, encoding);
        return document.getRootElement();
    }

    /**
     * 将String转化为document
     */
    public static Document string2Document(String content, String encoding) {
        String data = content;
        // Entities are repaired before the declaration check, so a stray "&" no longer breaks
        // parsing.
        content = filterMsg(content);

        // Unlike str2Doc, only "<?xml" counts here, so a leading processing instruction of another
        // kind still gets a declaration prepended before it.
        int startPoint = content.indexOf("<?xml");
        if (-1 != startPoint) {
            content = content.substring(startPoint);
        }
        if (-1 == content.indexOf("<?xml")) {
            // The declaration is prepended with no newline after it.
            content = "<?xml version=\"1.0\" encoding = \"" + encoding + "\"?>" + content;
        }
        try {
            // try-with-resources closes the byte stream whether parsing succeeds or fails.
            try (ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes(encoding))) {
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//Xxe漏洞修复
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                return builder.build(bais);
            }
        } catch (Exception e) {
            // Every parse or encoding failure is rethrown as the exception that
            // EBExceiptionUtil.serviceException builds, with the cause attached.
            throw EBExceiptionUtil.serviceException("string 转换为 document 异常", e);
        }

    }

    /**
     * 兼容部分ASCII码
     */
    private static String filterMsg(String content) {
        // "&nbsp;" is removed outright rather than replaced by a space.
        content = content.replaceAll("&nbsp;", "");
        // An "&" that does not start amp, lt;, gt;, quot;, apos; or a numeric reference is
        // escaped. "A&B" becomes "A&amp;B", "&copy;" becomes "&amp;copy;", and "&#38;" stays as it
        // is.
        content = content.replaceAll("&(?!amp|(?:lt|gt|quot|apos|#\\d+|#[xX][0-9a-fA-F]+);)", "&amp;"); //将 &xxx 非法字符串转换掉。
        return content;
    }

    public static Document str2DocGBK(String content) {
        // Fixes the charset at GBK. str2DocUTF8 below uses UTF-8.
        return str2Doc(content, "GBK");
    }

    public static Document str2DocUTF8(String content) {
        return str2Doc(content, "UTF-8");
    }

    public static String root2StringNoIndentLineNoSeparator(Element root, String encoding) throws Exception {

        // Runs the same detach, wrap and four-space serialization as root2String, but only
        // trailing CRLF pairs are removed, so bare LF endings remain.
        XMLOutputter outputter = new XMLOutputter();
        String result;
        Document document;

        try {
            if (root.getParent() != null) {
                root.detach();
            }
            document = new Document(root);
            outputter.setEncoding(encoding);
            outputter.setIndent("    ");
            outputter.setExpandEmptyElements(true);
            result = outputter.outputString(document);

            //去掉末尾多余的回车换行
            while (result.endsWith("\r\n")) {
                int crlfIndex = result.lastIndexOf("\r\n");
                result = result.substring(0, crlfIndex);
            }
            return result;
        } catch (Throwable t) {
            logger.error("root2String-error", t);
            return null;
        }
    }
}
