/*
 * Marshals parsed or built elements through FormattedOutputStream, RawOutputStream and
 * StringOutputStream and compares the written text exactly. Some output is parsed back with
 * XmlParser to show that escaping and embedded data round-trip. Several tests change static state:
 * the default encoder, the prolog default and the config file system property. Each restores it in
 * a finally block, because later tests and streams read those defaults. File embedding writes into
 * a TemporaryFolder, and the parser is told to put extracted files there too.
 */
package com.velvevan.xml;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The output streams, encoders, prolog, doctype, escaping, embedded files; Config. */
public class WriteTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds an escaped quote in an attribute, escaped text and a nested element, so escaping and
     * indentation can both be checked after a parse and rewrite.
     */
    static final String DOC = "<r k=\"a&quot;b\"><t>x &lt; y &amp; z</t><n><m>1</m></n></r>";

    /**
     * Fixes the new line to "\n" and the indent to two spaces, so expected strings don't depend on
     * the platform. The prolog flag decides whether the <?xml ...?> declaration is written.
     */
    static String formatted(XmlObject o, boolean prolog) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        FormattedOutputStream out = new FormattedOutputStream(buf);
        out.setNewLine("\n");
        out.setIndentString("  ");
        out.setEnableXmlProlog(prolog);
        o.marshal(out);
        return buf.toString();
    }

    @Test public void writesFormattedRawAndStringOutput() throws Exception {
        XmlElement r = new XmlParser().parse(DOC);
        // On output the root gains xmlns="", and DOC's escapes come back unchanged. Elements
        // holding only text stay on one line, while n, which holds an element, is spread over
        // indented lines.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<r k=\"a&quot;b\" xmlns=\"\">\n"
            + "  <t>x &lt; y &amp; z</t>\n  <n>\n    <m>1</m>\n  </n>\n</r>\n", formatted(r, true));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The raw stream writes the same content with no new lines or indentation.
        r.marshal(new RawOutputStream(buf));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<r k=\"a&quot;b\" xmlns=\"\"><t>x &lt; y &amp; z</t><n><m>1</m></n></r>", buf.toString());
        // Given a root name and a system id, the stream writes a DOCTYPE line after the prolog.
        StringOutputStream so = StringOutputStream.createInstance("r", "r.dtd");
        so.setNewLine("\n");
        r.marshal(so);
        assertTrue(so.toString().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE r SYSTEM \"r.dtd\">\n<r "));
        buf.reset();
        FormattedOutputStream text = new FormattedOutputStream(buf);
        text.writeStartTag("a");
        text.write("hello");
        text.writeEndTag("a");
        // The text is trimmed because the formatted stream may add new lines and indentation
        // around it.
        assertEquals("hello", new XmlParser().parse(buf.toString()).getData().trim());
        buf.reset();
        r.toXml(buf);
        // toXml uses the platform line separator and tab indentation, so both are normalised
        // before comparing with the formatted helper's output.
        assertEquals(formatted(r, true), buf.toString().replace(System.lineSeparator(), "\n").replace("\t", "  "));
    }

    /**
     * Writes <t>é</t> through a raw stream, with null selecting the default encoder. é is outside
     * ASCII, so UTF-8 and ISO-8859-1 give different bytes, and the test decodes each with its own
     * charset.
     */
    static byte[] rawBytes(XmlEncoder enc) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RawOutputStream out = new RawOutputStream(buf, enc);
        out.writeStartTag("t");
        out.write(null, "\u00e9");
        out.writeEndTag("t");
        return buf.toByteArray();
    }

    @Test public void encodesUtf8AndLatin1ThroughDefaultAndSetEncoder() throws Exception {
        assertTrue(XmlOutputStream.getDefaultEncoder() instanceof XmlUTF8Encoder);
        assertTrue(new String(rawBytes(null), "UTF-8").endsWith("encoding=\"UTF-8\"?><t>\u00e9</t>"));
        assertTrue(new String(rawBytes(new Xml8859_1Encoder()), "ISO-8859-1").endsWith("encoding=\"ISO-8859-1\"?><t>\u00e9</t>"));
        // The default encoder is static and shared by every stream created afterwards, so it is
        // reset in finally. Passing null brings back UTF-8, as the next check shows.
        XmlOutputStream.setDefaultEncoder(new Xml8859_1Encoder());
        try {
            assertEquals("ISO-8859-1", new RawOutputStream().getEncoding());
        } finally {
            XmlOutputStream.setDefaultEncoder(null);
        }
        assertEquals("UTF-8", new RawOutputStream().getEncoding());
        // Every write to this stream throws. Both encoders must rethrow the IOException as
        // UncheckedIOException on the text, CDATA, attribute and name paths.
        OutputStream broken = new OutputStream() { public void write(int b) throws IOException { throw new IOException("closed"); } };
        for (XmlEncoder enc : new XmlEncoder[] {new XmlUTF8Encoder(), new Xml8859_1Encoder()}) {
            FormattedOutputStream out = new FormattedOutputStream(broken, enc);
            assertThrows(UncheckedIOException.class, () -> out.write("x & y"));
            assertThrows(UncheckedIOException.class, () -> out.write("<![CDATA[ x < y ]]>"));
            assertThrows(UncheckedIOException.class, () -> enc.encodeAttribute("a", broken));
            assertThrows(UncheckedIOException.class, () -> enc.encodeName("n", broken));
        }
    }

    @Test public void prologSwitchesStandaloneAndDoctype() {
        XmlElement m = new XmlElement(null, "m");
        m.setData("1");
        m.setAttribute("a", "b");
        // With the prolog off, only the element and a trailing new line are written.
        assertEquals("<m a=\"b\" xmlns=\"\">1</m>\n", formatted(m, false));
        StringOutputStream so = StringOutputStream.createInstance("m", "m.dtd");
        so.setStandalone(true);
        m.marshal(so);
        assertTrue(so.toString().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"));
        // The whole string is checked after a second marshal and no DOCTYPE is found, so each
        // marshal replaces the earlier output rather than appending, and the DOCTYPE goes with the
        // prolog.
        so.setEnableXmlProlog(false);
        m.marshal(so);
        assertFalse(so.toString().contains("DOCTYPE"));
        // The prolog default is static; _enable_prolog is read directly to see that new instances
        // pick it up.
        XmlOutputStream.setEnableXmlPrologDefault(false);
        try {
            assertFalse(StringOutputStream.createInstance()._enable_prolog);
        } finally {
            XmlOutputStream.setEnableXmlPrologDefault(true);
        }
    }

    @Test public void escapesTextAndAttributesSoTheyReadBack() {
        XmlElement e = new XmlElement(null, "e");
        e.setAttribute("a", "1\t\"2\"\n<&>");
        e.setData("<&> \"q\"");
        String xml = formatted(e, false);
        // Tab and new line are written as character references because a parser normalises raw
        // ones in attributes to spaces. Reading the attribute back gives the exact original.
        assertTrue(xml, xml.contains("a=\"1&#9;&quot;2&quot;&#10;&lt;&amp;&gt;\""));
        XmlElement back = new XmlParser().parse(xml);
        assertEquals("1\t\"2\"\n<&>", back.getAttribute("a"));
        assertEquals("<&> \"q\"", back.getData());
        // Data that is already a CDATA section is written as is, not escaped.
        e.setData("<![CDATA[a<b]]>");
        assertTrue(formatted(e, false).contains(">" + "<![CDATA[a<b]]></e>"));
    }

    @Test public void embedsFilesAndBytesThatParseBackToFiles() throws Exception {
        File f = tmp.newFile("in.bin");
        Files.write(f.toPath(), "file body".getBytes());
        XmlParser p = new XmlParser();
        p.setTmpDirectory(tmp.newFolder("out").getPath());
        for (XmlOutputStream out : new XmlOutputStream[] {StringOutputStream.createInstance(),
                new RawOutputStream(new ByteArrayOutputStream())}) {
            out.writeStartTag("d");
            // writePath with an existing file embeds the file's content. With the marker prefix,
            // the text after the first line is embedded as the file's data instead.
            out.writePath("p", f.getPath());
            out.writePath("q", "<%embed-data-as-file%>c:/tmp/q.txt\ninline data");
            // The 2 passed here must match the 2 given to getDdatFromXml when reading back.
            out.write("b", "hi".getBytes(), 2);
            // With embedding off, a path is written as plain text and parses back unchanged.
            out.setEmbedFiles(false);
            out.writePath("n", f.getPath());
            out.writeEndTag("d");
            // The raw stream's text is read from its underlying out stream; the string stream
            // gives it through toString.
            String xml = out instanceof RawOutputStream ? ((RawOutputStream) out).out.toString() : out.toString();
            XmlElement d = p.parse(xml);
            assertEquals("file body", new String(Files.readAllBytes(new File(d.getData("p")).toPath())));
            // Each dash followed by a digit is removed, so a numbered name such as in-1.bin still
            // compares as in.bin.
            assertEquals("in.bin", new File(d.getData("p")).getName().replaceAll("-\\d", ""));
            assertEquals("inline data", new String(Files.readAllBytes(new File(d.getData("q")).toPath())));
            assertEquals("hi", new String(d.getChild("b").getDdatFromXml(2)));
            assertEquals(f.getPath(), d.getData("n"));
        }
    }

    @Test public void settingsFileOverridesDefaults() throws Exception {
        File props = tmp.newFile("v.properties");
        Files.write(props.toPath(), ("com.velvevan.xml.default-encoder-class=com.velvevan.xml.Xml8859_1Encoder\n"
            + "com.velvevan.xml.default-continue-on-error=false\n"
            + "com.velvevan.dom.default-dom-implementation=x.Doc\n").getBytes());
        // Config reads the properties file named by this system property. Keys in the file
        // override the defaults, and keys left out keep them (mixed content is trimmed, the temp
        // directory is java.io.tmpdir).
        System.setProperty(Config.CONFIG_FILE_PROP, props.getPath());
        try {
            Config c = new Config();
            assertEquals("com.velvevan.xml.Xml8859_1Encoder", c.getDefaultEncoderClass());
            assertFalse(c.getDefaultContinueOnError());
            assertEquals("x.Doc", c.getProperty("com.velvevan.dom.default-dom-implementation"));
            assertTrue(c.getDefaultTrimMixedContent());
            assertEquals(System.getProperty("java.io.tmpdir"), c.getDefaultTmpDirectory());
            System.setProperty(Config.CONFIG_FILE_PROP, new File(tmp.getRoot(), "none").getPath());
            // A config path naming no file falls back to the UTF-8 encoder class.
            assertEquals("com.velvevan.xml.XmlUTF8Encoder", new Config().getDefaultEncoderClass());
        } finally {
            System.clearProperty(Config.CONFIG_FILE_PROP);
        }
    }
}
