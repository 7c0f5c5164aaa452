/*
 * Tests XmlObjectFactory through the example factory, which binds "book" to Book. The same
 * document is bound from a parsed element, a stream, a string, a file, a path, a file URL and an
 * HTTP URL served locally. Further tests cover delegating, merging and removing bindings, lists in
 * which unbound children are skipped, the tag check in unmarshal, and reloading a class recompiled
 * on the class path. The last test covers the licence lines that main prints.
 */
package com.velvevan.xml;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import example.XmlBindingExample;
import example.XmlBindingExample.Book;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;
import javax.tools.ToolProvider;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** XmlObjectFactory bindings, sources, lists, tag check, reload, licence dump. */
public class BindTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String XML = XmlBindingExample.XML;

    static void assertDune(XmlObject o) {
        assertEquals("Dune", ((Book) o).title.getValue());
        assertEquals(1965, ((Book) o).year.getValue());
    }

    @Test public void bindsFromElementStreamStringFileAndUrl() throws Exception {
        XmlObjectFactory f = new XmlBindingExample.Factory();
        File file = tmp.newFile("b.xml");
        Files.write(file.toPath(), XML.getBytes());
        assertDune(f.getInstance(new XmlParser().parse(XML)));
        assertDune(f.getInstance(new ByteArrayInputStream(XML.getBytes())));
        assertDune(f.getInstanceFromString(XML));
        assertDune(f.getInstance(file));
        assertDune(f.getInstance(file.getPath()));
        assertDune(f.getInstanceFromUrl(file.toURI().toString()));
        // Port 0 lets the system pick a free port; the handler answers every path with XML.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { x.sendResponseHeaders(200, XML.length()); x.getResponseBody().write(XML.getBytes()); x.close(); });
        server.start();
        try {
            assertDune(f.getInstance("http://127.0.0.1:" + server.getAddress().getPort() + "/b.xml"));
        } finally {
            server.stop(0);
        }
        // No source left an error behind.
        assertEquals("", f.getLastError());
    }

    @Test public void delegatesMergesAndRemovesBindings() {
        XmlObjectFactory f = new XmlBindingExample.Factory(), g = new XmlBindingExample.Factory();
        // g binds tome to Book by class name, and f delegates tome to g, so f resolves a tag it
        // does not bind itself.
        g.setXmlBinding("tome", Book.class.getName());
        f.setXmlBinding("tome", g);
        assertDune(f.getInstanceFromString(XML.replace("book", "tome")));
        g.setXmlBinding("book", "no.Such");
        // merge without the flag keeps f's own book binding, while merge(g, true) replaces it with
        // no.Such.
        f.merge(g);
        assertEquals(Book.class.getName(), f.getXmlBinding("book"));
        f.merge(g, true);
        assertEquals("no.Such", f.getXmlBinding("book"));
        // A binding to a class that cannot be found gives null and a class error.
        assertNull(f.getInstanceFromString(XML));
        assertEquals("could not find class: no.Such", f.getLastError());
        f.clearLastError();
        f.removeXmlBinding("book");
        // Once the binding is removed, the tag is reported as not bound.
        assertNull(f.getInstanceFromString(XML));
        assertEquals("book node is not bound", f.getLastError());
    }

    @Test public void listsChildrenAndChecksTagsOnUnmarshal() throws Exception {
        XmlObjectFactory f = new XmlBindingExample.Factory();
        // The unbound x child is skipped rather than fatal: both books are returned and the x
        // error stays as the last error.
        Vector list = f.getList(new XmlParser().parse("<books>" + XML + "<x/>" + XML + "</books>"));
        assertEquals(2, list.size());
        assertDune((XmlObject) list.get(1));
        assertEquals("x node is not bound", f.getLastError());
        Book b = new Book();
        // unmarshal fills an existing object; a root tag other than the bound one throws with a
        // message naming both, and malformed input surfaces as SAXParseException.
        XmlObjectFactory.unmarshal(b, new ByteArrayInputStream(XML.getBytes()));
        assertDune(b);
        try {
            XmlObjectFactory.unmarshal(b, new XmlParser().parse("<other/>"));
            fail();
        } catch (Exception e) {
            assertEquals("\"other\" not bound to " + Book.class.getName() + " class", e.getMessage());
        }
        try {
            XmlObjectFactory.unmarshal(b, new ByteArrayInputStream("<book>".getBytes()));
            fail();
        } catch (org.xml.sax.SAXParseException e) {
        }
    }

    @Test public void reloadsAModifiedClass() throws Exception {
        File dir = tmp.newFolder("classes");
        String cp = System.getProperty("java.class.path");
        // Points java.class.path at the folder that will hold Reloaded, the only place that class
        // exists; finally restores it.
        System.setProperty("java.class.path", dir.getPath());
        try {
            XmlObjectFactory f = new XmlBindingExample.Factory();
            // With reloading on, a changed class file is loaded again instead of reusing the first
            // class.
            f.setReloadModifiedClasses(true);
            f.setXmlBinding("r", "Reloaded");
            compile(dir, "v1");
            // toString shows which compiled version the instance came from.
            assertEquals("v1", String.valueOf(f.getInstanceFromString("<r/>")));
            compile(dir, "v2");
            // The timestamp moves ahead so the new class file counts as modified even if both
            // compiles fall in the same clock tick.
            new File(dir, "Reloaded.class").setLastModified(System.currentTimeMillis() + 10000);
            assertEquals("v2", String.valueOf(f.getInstanceFromString("<r/>")));
        } finally {
            System.setProperty("java.class.path", cp);
        }
    }

    static void compile(File dir, String text) throws Exception {
        File src = new File(dir, "Reloaded.java");
        // Reloaded extends XmlElement so the factory can return it, and the text is built into
        // toString.
        Files.write(src.toPath(), ("public class Reloaded extends com.velvevan.xml.XmlElement {"
            + " public String toString() { return \"" + text + "\"; } }").getBytes());
        // The location of the toolkit classes becomes javac's class path so that XmlElement
        // resolves.
        String toolkit = new File(XmlObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", toolkit, "-d", dir.getPath(), src.getPath()));
    }

    @Test public void mainPrintsTheLicenceInformation() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            XmlObjectFactory.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Checks three lines of main's output, including their leading-space alignment.
        assertTrue(buf.toString().contains("   Activation Key: XXXX-XXXX-XXXX-XXXX"));
        assertTrue(buf.toString().contains("     License Type: 2"));
        assertTrue(buf.toString().contains("Enterprise or Product Distribution License: yes"));
    }
}
