/*
 * Checks the bridge between XmlElement trees and DOM in both directions. The first test marshals a
 * parsed tree into a DomOutputStream and reads the resulting Document through the standard DOM
 * API. It then resets the same stream to test base64 data and embedded files. The second test
 * parses the same text with the JDK parser and with XmlParser, and requires DomEventProducer to
 * yield a tree that marshals to the same text.
 */
package com.velvevan.dom;

import static org.junit.Assert.*;

import com.velvevan.xml.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.*;

/** DomOutputStream builds a DOM document; DomEventProducer feeds one to XmlParser. */
public class DomTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * DOC holds one attribute, an escaped entity, an empty tag and a nested element, with no
     * whitespace between tags.
     */
    static final String DOC = "<r k=\"v\"><t>x &amp; y</t><e a=\"1\"/><s><u>1</u></s></r>";

    /**
     * Marshals into a StringOutputStream so that two trees can be compared as text rather than
     * node by node.
     */
    static String text(XmlElement e) {
        StringOutputStream out = StringOutputStream.createInstance();
        e.marshal(out);
        return out.toString();
    }

    @Test public void domOutputStreamBuildsTheDocumentWithAttributes() throws Exception {
        DomOutputStream out = new DomOutputStream();
        new XmlParser().parse(DOC).marshal(out);
        Document doc = out.getDocument();
        // Fixes the document class that DomOutputStream creates to the Xerces implementation.
        assertEquals("org.apache.xerces.dom.DocumentImpl", doc.getClass().getName());
        Element r = doc.getDocumentElement();
        assertEquals("v", r.getAttribute("k"));
        // The three children are t, e and s; there are no text nodes because DOC has no whitespace
        // between its tags.
        assertEquals(3, r.getChildNodes().getLength());
        assertEquals("x & y", r.getElementsByTagName("t").item(0).getTextContent());
        assertEquals("1", ((Element) r.getElementsByTagName("s").item(0)).getElementsByTagName("u").item(0).getTextContent());
        // reset drops the previous document, so the next start tag opens a new root.
        out.reset();
        out.writeStartTag("d");
        out.writeEmptyTag("f");
        // The byte variant of write stores the bytes as base64 text and adds a tbf:encoding
        // attribute, so "hi" becomes "aGk=".
        out.write("b", "hi".getBytes(), 2);
        out.writeEndTag("d");
        Element b = (Element) out.getDocument().getDocumentElement().getLastChild();
        assertEquals("f", b.getPreviousSibling().getNodeName());
        assertEquals("base64", b.getAttribute("tbf:encoding"));
        assertEquals("aGk=", b.getTextContent());
        java.io.File f = tmp.newFile("f.txt");
        java.nio.file.Files.write(f.toPath(), "hi".getBytes());
        out.reset();
        out.writeStartTag("d");
        // A value that starts with the embed marker is taken as inline data: the element gets the
        // base name after the marker ("n.txt") as tbf:filename and the text after the newline,
        // base64 encoded, as content.
        out.writePath("q", "<%embed-data-as-file%> dir/n.txt\nhi");
        out.setEmbedFiles(true);
        // With embedding switched on, the real file f (holding "hi") is read and encoded the same
        // way, and its own name becomes tbf:filename.
        out.writePath("p", f.getPath());
        Element q = (Element) out.getDocument().getDocumentElement().getFirstChild();
        assertEquals("n.txt", q.getAttribute("tbf:filename"));
        assertEquals("aGk=", q.getTextContent());
        assertEquals("f.txt", ((Element) q.getNextSibling()).getAttribute("tbf:filename"));
        assertEquals("aGk=", q.getNextSibling().getTextContent());
    }

    @Test public void domEventProducerGivesTheSameTreeAsTheText() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream(DOC.getBytes()));
        XmlElement fromText = new XmlParser().parse(DOC);
        // Both routes, parsing a DomEventProducer and the static toXmlElement, must match the text
        // parse.
        assertEquals(text(fromText), text(new XmlParser().parse(new DomEventProducer(doc))));
        assertEquals(text(fromText), text(DomEventProducer.toXmlElement(doc.getDocumentElement())));
        XmlParser p = new XmlParser();
        // A producer with no node makes parse return null and record an error message rather than
        // throw.
        assertNull(p.parse(new DomEventProducer()));
        assertEquals("DOM input node is null", p.getLastError());
    }
}
