// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a TR element.
package VOTableUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Tr extends VOTNode
{
    Tr(Element element) {
        super(element);
    }

    public Vector getTd() { return children("TD", Td::new); }
    public Td getTdAt(int index) { return (Td)getTd().get(index); }
    public int getTdCount() { return getTd().size(); }
}
