/*
 * Tests DbConnection's mapping of the example Book binding against a fresh in-memory H2 database
 * for each test. connect creates the book table, and close must succeed after each test. One test
 * runs insert, select, update, delete and selectAll with Book objects whose set fields serve as
 * match keys or new values, and reads rows through the binding factory. Another loads a driver
 * compiled onto its own class path. A third checks the error constants and exceptions for inputs
 * the mapping refuses.
 */
package com.velvevan.sql;

import static org.junit.Assert.*;

import example.XmlBindingExample;
import example.XmlBindingExample.Book;
import com.velvevan.xml.XmlObjectFactory;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Vector;
import javax.tools.ToolProvider;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** DbConnection with an XmlDbObject class against in-memory H2; the factory over a ResultSet. */
public class DbConnectionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A static counter gives each test its own database name, so the CREATE TABLE never meets a
     * table left from an earlier test.
     */
    static int dbs = 0;
    DbConnection db;

    /**
     * Only non-null arguments are set, so the other fields stay without data and take no part in
     * matching or updating.
     */
    static Book book(Integer id, String title, Integer year) {
        Book b = new Book();
        if (id != null) b.id.setValue(id);
        if (title != null) b.title.setValue(title);
        if (year != null) b.year.setValue(year);
        return b;
    }

    @Before public void connect() throws Exception {
        db = new DbConnection("org.h2.Driver", "jdbc:h2:mem:dbtest" + (dbs++), "sa", "");
        assertTrue(db.connect());
        // The column is named published while Book's field is year; selecting by year alone later
        // shows that the binding maps one to the other.
        db.getConnection().createStatement().execute("CREATE TABLE book (id INT PRIMARY KEY, title VARCHAR(40), published INT)");
    }

    @After public void close() {
        assertTrue(db.close());
    }

    ResultSet query() throws Exception {
        return db.getConnection().createStatement().executeQuery("SELECT id, title, published FROM book ORDER BY id");
    }

    @Test public void mapsRowsBothWays() throws Exception {
        assertEquals(1, db.insert(book(1, "Dune", 1965)));
        assertEquals(1, db.insert(book(2, "Emma", 1815)));
        // Only id is set, so this finds row 2.
        assertEquals("Emma", ((Book) db.select(book(2, null, null))).title.getValue());
        assertEquals(2, db.selectAll(new Book()).size());
        // The first object picks the rows (id 1) and the second supplies new values; only title
        // changes.
        assertEquals(1, db.update(book(1, null, null), book(null, "Dune I", null)));
        assertEquals("Dune I", ((Book) db.select(book(null, null, 1965))).title.getValue());
        XmlObjectFactory f = new XmlBindingExample.Factory();
        // getInstance maps the first row of the ordered query, which is id 1.
        assertEquals(1, ((Book) f.getInstance(query())).id.getValue());
        Vector all = f.getList(query());
        // Index 1 of the ordered list is the id 2 row, whose published value is 1815.
        assertEquals(1815, ((Book) all.get(1)).year.getValue());
        assertEquals(1, db.delete(book(1, null, null)));
        assertEquals(1, db.selectAll(new Book()).size());
        assertNull(db.select(book(1, null, null)));
    }

    @Test public void connectsThroughADriverOnItsOwnClassPath() throws Exception {
        File src = tmp.newFile("D.java");
        // D rewrites jdbc:d: URLs to jdbc:h2: before handing them to H2, so connecting works only
        // if DbConnection loads D.
        Files.write(src.toPath(), ("public class D extends org.h2.Driver { public java.sql.Connection connect(String u, java.util.Properties p)"
            + " throws java.sql.SQLException { return super.connect(u.replace(\"jdbc:d:\", \"jdbc:h2:\"), p); } }").getBytes());
        // Locates H2's jar or folder so that javac can resolve org.h2.Driver.
        String h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", h2, "-d", tmp.getRoot().getPath(), src.getPath()));
        // The second argument is the folder where D.class was written, which serves as the
        // driver's class path.
        DbConnection own = new DbConnection("D", tmp.getRoot().getPath(), "jdbc:d:mem:own", "sa", "");
        // getLastError is the failure message if connect fails.
        assertTrue(own.getLastError(), own.connect());
        assertTrue(own.close());
    }

    @Test public void refusesWhatItCannotMap() throws Exception {
        // A null key object, an empty Book and an anonymous Book subclass each return null or 0
        // and set the matching constant as the last error.
        assertNull(db.select(null));
        assertEquals(DbConnection.NULL_KEY_OBJECT, db.getLastError());
        assertEquals(0, db.insert(new Book()));
        assertEquals(DbConnection.EMPTY_OBJECT, db.getLastError());
        assertEquals(0, db.update(book(1, null, null), new Book() { }));
        assertEquals(DbConnection.CLASS_MISMATCH, db.getLastError());
        assertEquals(1, db.insert(book(1, "Dune", 1965)));
        // A duplicate primary key returns 0 and keeps the SQL exception.
        assertEquals(0, db.insert(book(1, "Again", 1)));
        assertNotNull(db.getLastException());
        XmlObjectFactory f = new XmlBindingExample.Factory();
        // Removing the BOOK binding (the upper-case table name H2 reports) makes getList return
        // null with an unbound-table error.
        f.removeDbBinding("BOOK");
        assertNull(f.getList(query()));
        assertEquals("BOOK table is not bound", f.getLastError());
        // An unknown driver class makes connect false; a later select returns null and keeps the
        // ClassNotFoundException.
        DbConnection bad = new DbConnection("no.such.Driver", "jdbc:h2:mem:x", "sa", "");
        assertFalse(bad.connect());
        assertNull(bad.select(new Book()));
        assertTrue(bad.getLastException() instanceof ClassNotFoundException);
    }
}
