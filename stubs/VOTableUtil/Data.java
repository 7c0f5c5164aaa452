// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a DATA element.
package VOTableUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Data extends VOTNode
{
    Data(Element element) {
        super(element);
    }

    public boolean isTabledata() { return getTabledata() != null; }
    public Tabledata getTabledata() {
        Vector<Tabledata> data = children("TABLEDATA", Tabledata::new);
        return data.isEmpty() ? null : data.get(0);
    }
}
