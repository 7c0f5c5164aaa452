/*
 * Tests XmlParser over files, readers, streams, strings and a custom SAX reader, each of which
 * must yield the tree that checkTree expects. Further tests cover per-tag listeners and which
 * elements stay in the tree, locators, and error text with line and column. They also cover
 * continue-on-error under DTD validation and warning collection. The last tests check embedded
 * base64 files written to a temporary directory under unique names, and refusal of names that
 * leave that directory or of parsing without one.
 */
package com.velvevan.xml;

import static org.junit.Assert.*;

import com.velvevan.util.Base64Codec;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** XmlParser from each source, listeners, locators, errors, warnings, embedded files. */
public class ParseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * DOC has an attribute, an escaped ampersand, a prefixed element and an empty tag, separated
     * by whitespace and newlines.
     */
    static final String DOC = "<r a=\"1\" xmlns:p=\"urn:p\">\n <i>x &amp; y</i>\n <p:i>two</p:i>\n <e/>\n</r>";
    /**
     * Under validation this document gives two errors, as the continue-on-error test counts.
     */
    static final String DTD_DOC = "<!DOCTYPE a [<!ELEMENT a EMPTY>]><a><b/></a>";

    static void checkTree(XmlElement r) {
        assertEquals("r", r.getName());
        assertEquals("1", r.getAttribute("a"));
        assertEquals("1", r.getAttribute("a", r));
        // The whitespace between children is not kept as data of r.
        assertNull(r.getData());
        assertEquals(3, r.getNumChildren());
        assertEquals("x & y", r.getChildAt(0).getData());
        // The fully qualified name joins the namespace URI and the local name with a colon.
        assertEquals("urn:p:i", r.getChildAt(1).getFullyQualifiedName());
        assertEquals("urn:p", r.getChildAt(1).getNamespace("p").getUri());
        assertTrue(r.getChildAt(2).isEmptyTag());
    }

    static String embedded(String name) {
        return "<r xmlns:tbf=\"urn:t\"><f tbf:encoding=\"base64\" tbf:filename=\"" + name + "\">"
            + new String(Base64Codec.encode("file body".getBytes())) + "</f></r>";
    }

    @Test public void parsesFileReaderStreamAndString() throws Exception {
        File f = tmp.newFile("d.xml");
        Files.write(f.toPath(), DOC.getBytes("UTF-8"));
        XmlParser p = new XmlParser();
        checkTree(p.parse(f));
        checkTree(p.parse(new StringReader(DOC)));
        checkTree(p.parse(new ByteArrayInputStream(DOC.getBytes("UTF-8"))));
        checkTree(p.parse(DOC));
        // Non-ASCII text in a string whose prolog declares ISO-8859-1 comes back unchanged.
        assertEquals("\u00e9", p.parse("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><t>\u00e9</t>").getData());
        // The filter passes fresh String copies of the names, so the parser sees equal but not
        // identical strings and must still build the namespaced name.
        org.xml.sax.helpers.XMLFilterImpl copiesNames = new org.xml.sax.helpers.XMLFilterImpl(org.xml.sax.helpers.XMLReaderFactory.createXMLReader()) {
            public void startElement(String uri, String local, String qName, org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
                super.startElement(uri, new String(local), new String(qName), atts);
            }
        };
        assertEquals("urn:d:c", new XmlParser(copiesNames).parse("<c xmlns=\"urn:d\"/>").getFullyQualifiedName());
    }

    @Test public void listenersSeeTheirElementsWhichLeaveTheTreeUnlessKept() {
        final List<String> seen = new ArrayList<String>();
        XmlParser p = new XmlParser();
        // Only the unprefixed i fires this listener, not p:i.
        p.addParserListener("i", new XmlParserListener() {
            public void startElement(XmlParserEvent e) { seen.add("start " + e.getElementName()); }
            public void endElement(XmlParserEvent e) { seen.add("end " + e.getXmlElement().getData()); }
        });
        p.addParserListener("e", new XmlParserListener() {
            public void startElement(XmlParserEvent e) { }
            public void endElement(XmlParserEvent e) { e.setRemoveFromParent(false); }
        });
        XmlElement r = p.parse(DOC);
        assertEquals(Arrays.asList("start i", "end x & y"), seen);
        // i was handed to a listener and so left the tree, while e stays because its listener
        // cleared the removal flag, leaving p:i and e.
        assertEquals(2, r.getNumChildren());
        assertEquals("e", r.getChildAt(1).getName());
    }

    @Test public void locatorsAndErrors() {
        XmlParser p = new XmlParser();
        p.setIncludeLocator(true);
        assertEquals(2, p.parse(DOC).getChildAt(0).getLocator().getLineNumber());
        assertNull(p.parse("<a><b></a>"));
        // The message ends with the position of the mismatched end tag.
        assertTrue(p.getLastError(), p.getLastError().endsWith("(line: 1, col: 9)"));
        assertNull(p.parse(new File(tmp.getRoot(), "none.xml")));
        // A missing file gives null and keeps the FileNotFoundException.
        assertTrue(p.getLastException() instanceof FileNotFoundException);
    }

    @Test public void continueOnErrorKeepsTheTreeAndCollectsErrors() throws Exception {
        XmlParser p = new XmlParser();
        p.setFeature("http://xml.org/sax/features/validation", true);
        // By default parsing continues and returns the tree with both errors collected; with
        // continue-on-error off it stops at the first and returns null.
        assertNotNull(p.parse(DTD_DOC));
        assertEquals(2, p.getErrors().size());
        p.setContinueOnError(false);
        assertNull(p.parse(DTD_DOC));
        assertEquals(1, p.getErrors().size());
        assertTrue(p.getLastError().contains("\"b\""));
    }

    @Test public void warningsAreCollected() throws Exception {
        XmlParser p = new XmlParser();
        p.setFeature("http://xml.org/sax/features/validation", true);
        p.setFeature("http://apache.org/xml/features/validation/warn-on-duplicate-attdef", true);
        assertNotNull(p.parse("<!DOCTYPE a [<!ELEMENT a EMPTY><!ATTLIST a x CDATA #IMPLIED>"
            + "<!ATTLIST a x CDATA #IMPLIED>]><a/>"));
        // The repeated attribute declaration gives one warning; getErrors is null rather than
        // empty when there are none.
        assertEquals(1, p.getWarnings().size());
        assertNull(p.getErrors());
    }

    @Test public void embeddedFilesGoToTheTmpDirectoryUnderUniqueNames() throws Exception {
        XmlParser p = new XmlParser();
        // Embedded files are written under this directory.
        p.setTmpDirectory(tmp.getRoot().getPath());
        XmlElement first = p.parse(embedded("data.bin")).getChildAt(0);
        XmlElement second = p.parse(embedded("data.bin")).getChildAt(0);
        assertTrue(first.isFile());
        assertEquals(new File(tmp.getRoot(), "data.bin").getPath(), first.getData());
        // The same name parsed a second time gets "-1" before the extension.
        assertEquals(new File(tmp.getRoot(), "data-1.bin").getPath(), second.getData());
        assertEquals("file body", new String(Files.readAllBytes(new File(second.getData()).toPath())));
    }

    @Test public void embeddedFilesOutsideTheTmpDirectoryOrWithoutOneAreRefused() {
        XmlParser p = new XmlParser();
        p.setTmpDirectory(tmp.getRoot().getPath());
        // A name containing ".." is refused with a message starting "couldn't create output
        // file.".
        assertNull(p.parse(embedded("../x.bin")));
        assertTrue(p.getLastError().startsWith("couldn't create output file."));
        p.setTmpDirectory(null);
        // Without a tmp directory, embedded files are refused as well.
        assertNull(p.parse(embedded("x.bin")));
    }
}
