// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a TABLE element.
package VOTableUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Table extends VOTNode
{
    Table(Element element) {
        super(element);
    }

    public String getId() { return attr("ID"); }
    public String getName() { return attr("name"); }
    public String getRef() { return attr("ref"); }
    public Vector getField() { return children("FIELD", Field::new); }
    public Field getFieldAt(int index) { return (Field)getField().get(index); }
    public int getFieldCount() { return getField().size(); }
    public boolean hasData() { return getData() != null; }
    public Data getData() {
        Vector<Data> data = children("DATA", Data::new);
        return data.isEmpty() ? null : data.get(0);
    }
}
