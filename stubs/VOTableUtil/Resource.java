// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a RESOURCE element.
package VOTableUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Resource extends VOTNode
{
    Resource(Element element) {
        super(element);
    }

    public String getId() { return attr("ID"); }
    public String getName() { return attr("name"); }
    public String getType() { return attr("type"); }
    public Vector getResource() { return children("RESOURCE", Resource::new); }
    public Resource getResourceAt(int index) { return (Resource)getResource().get(index); }
    public int getResourceCount() { return getResource().size(); }
    public Vector getTable() { return children("TABLE", Table::new); }
    public Table getTableAt(int index) { return (Table)getTable().get(index); }
    public int getTableCount() { return getTable().size(); }
}
