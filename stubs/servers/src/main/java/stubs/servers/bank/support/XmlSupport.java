package stubs.servers.bank.support;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * XML messages of the bank front-machine replacements (servers that can't be had here; not part of
 * the product): reading a request's root and writing a reply document. Document types and external
 * entities are refused.
 */
public final class XmlSupport {

    private XmlSupport() {
    }

    /**
     * The root of an XML request given as bytes; the declaration's encoding is used, the given
     * charset when there is none. Anything before the first "&lt;" is skipped.
     */
    public static Element parse(byte[] request, Charset charset) throws Exception {
        String text = new String(request, charset);
        int start = text.indexOf('<');
        if (start < 0) {
            throw new IllegalArgumentException("not XML: " + text);
        }
        if (text.startsWith("<?xml", start)) {
            return builder().build(new ByteArrayInputStream(text.substring(start).getBytes(charset))).getRootElement();
        }
        return builder().build(new StringReader(text.substring(start))).getRootElement();
    }

    /**
     * The document of the root as text with an XML declaration naming the charset.
     */
    public static String toText(Element root, Charset charset) {
        XMLOutputter outputter = new XMLOutputter();
        outputter.setEncoding(charset.name());
        outputter.setIndent("  ");
        outputter.setLineSeparator("\n");
        outputter.setExpandEmptyElements(true);
        return outputter.outputString(root.getDocument() != null ? root.getDocument() : new Document(root));
    }

    /**
     * {@link #toText(Element, Charset)} encoded in the charset.
     */
    public static byte[] toBytes(Element root, Charset charset) {
        return toText(root, charset).getBytes(charset);
    }

    /**
     * Adds a child with the text (empty for null) and returns the child.
     */
    public static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        child.setText(text == null ? "" : text);
        parent.addContent(child);
        return child;
    }

    /**
     * The trimmed text of the child, "" when there is none.
     */
    public static String text(Element parent, String name) {
        Element child = parent == null ? null : parent.getChild(name, parent.getNamespace());
        return child == null ? "" : child.getTextTrim();
    }

    private static SAXBuilder builder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }
}
