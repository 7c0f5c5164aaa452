// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a FIELD element.
package VOTableUtil;

import org.w3c.dom.Element;

public class Field extends VOTNode
{
    Field(Element element) {
        super(element);
    }

    public String getArraysize() { return attr("arraysize"); }
    public String getDatatype() { return attr("datatype"); }
    public String getId() { return attr("ID"); }
    public String getName() { return attr("name"); }
    public String getPrecision() { return attr("precision"); }
    public String getRef() { return attr("ref"); }
    public String getType() { return attr("type"); }
    public String getUcd() { return attr("ucd"); }
    public String getUnit() { return attr("unit"); }
    public String getWidth() { return attr("width"); }
}
