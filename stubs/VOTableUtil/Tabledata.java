// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a TABLEDATA element.
package VOTableUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Tabledata extends VOTNode
{
    Tabledata(Element element) {
        super(element);
    }

    public Vector getTr() { return children("TR", Tr::new); }
    public Tr getTrAt(int index) { return (Tr)getTr().get(index); }
    public int getTrCount() { return getTr().size(); }
}
