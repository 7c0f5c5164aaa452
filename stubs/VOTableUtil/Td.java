// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// a TD element.
package VOTableUtil;

import org.w3c.dom.Element;

public class Td extends VOTNode
{
    Td(Element element) {
        super(element);
    }

    public String getPCDATA() { return element.getTextContent(); }
}
