package example;

import com.velvevan.sql.DbConnection;
import com.velvevan.xml.FormattedOutputStream;
import com.velvevan.xml.XmlAttributeList;
import com.velvevan.xml.XmlDbObject;
import com.velvevan.xml.XmlElement;
import com.velvevan.xml.XmlInteger;
import com.velvevan.xml.XmlIntegerValidator;
import com.velvevan.xml.XmlObjectFactory;
import com.velvevan.xml.XmlOutputStream;
import com.velvevan.xml.XmlString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A caller of the XML binding toolkit: binds a small XML document to its own Book class, writes it
 * back with FormattedOutputStream, validates a value, and maps the book to a row of an in-memory H2
 * table and back through DbConnection. Its classes live outside com.velvevan, as a caller's do, so
 * binding them passes XmlObjectFactory's licence check as written.
 */
public class XmlBindingExample {

    public static final String XML = "<book id=\"7\"><title>Dune</title><year>1965</year></book>";

    /** XmlObjectFactory has no public constructor: a caller subclasses it and fills its maps. */
    public static class Factory extends XmlObjectFactory {
        public Factory() {
            setXmlMap(new Hashtable());
            setDbMap(new Hashtable());
            setXmlBinding("book", Book.class.getName());
            setDbBinding("BOOK", Book.class.getName());
        }
    }

    /** The element book (attribute id, children title and year) and a row of table book. */
    public static class Book extends XmlElement implements XmlDbObject {
        public XmlInteger id = new XmlInteger("id", (String) null);
        public XmlString title = new XmlString("title", null);
        public XmlInteger year = new XmlInteger("year", (String) null);

        public String getXmlTagName() { return "book"; }

        public void unmarshal(XmlElement e) {
            id.fromString(e.getAttribute("id"));
            title.fromString(e.getData("title"));
            year.fromString(e.getData("year"));
        }

        public void marshal(XmlOutputStream out) {
            XmlAttributeList attrs = new XmlAttributeList();
            attrs.add("id", id.toString());
            out.writeStartTag("book", attrs);
            out.incrementIndent();
            out.write("title", title);
            out.write("year", year);
            out.decrementIndent();
            out.writeEndTag("book");
        }

        public String getDefaultTableName() { return "book"; }

        public String[] getColumnNames() { return new String[] {"id", "title", "published"}; }

        public Hashtable getSetColumns() {
            Hashtable columns = new Hashtable();
            if (id.hasData()) columns.put("id", Integer.valueOf(id.getValue()));
            if (title.hasData()) columns.put("title", title.getValue());
            if (year.hasData()) columns.put("published", Integer.valueOf(year.getValue()));
            return columns.isEmpty() ? null : columns;
        }

        public boolean fromDb(ResultSet rs) {
            try {
                id.setValue(rs.getInt("id"));
                title.setValue(rs.getString("title"));
                year.setValue(rs.getInt("published"));
                return true;
            }
            catch (SQLException e) {
                return false;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Factory factory = new Factory();
        Book book = (Book) factory.getInstanceFromString(XML);
        if (book == null) throw new IllegalStateException(factory.getLastError());
        FormattedOutputStream out = new FormattedOutputStream(System.out);
        out.write(null, book);
        out.flush();

        XmlIntegerValidator years = new XmlIntegerValidator("year", "book", "int", 1450, 1, 2100, 1, 1, 1);
        System.out.println("year " + book.year + ": " + (years.validate(book.year) == null ? "valid" : "invalid"));
        System.out.println("year 19x5: " + years.validate(new XmlInteger("year", "19x5")));

        DbConnection db = new DbConnection("org.h2.Driver", "jdbc:h2:mem:example", "sa", "");
        if (!db.connect()) throw new IllegalStateException(db.getLastError());
        db.getConnection().createStatement().execute(
            "CREATE TABLE book (id INT PRIMARY KEY, title VARCHAR(40), published INT)");
        System.out.println("rows inserted: " + db.insert(book));
        Book key = new Book();
        key.id.setValue(7);
        Book row = (Book) db.select(key);
        System.out.println("row 7: " + row.title + ", " + row.year);
        db.close();
    }
}
