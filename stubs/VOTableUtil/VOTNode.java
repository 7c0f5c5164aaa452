// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// the common base of its element classes, over a DOM element parsed by the JDK's XML parser.
package VOTableUtil;

import java.util.Vector;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class VOTNode
{
    protected final Element element;

    VOTNode(Element element) {
        this.element = element;
    }

    /** The attribute's value, or null where the element does not have it. */
    protected String attr(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** The child elements of this name (local name), each wrapped, in document order. */
    protected <T> Vector<T> children(String name, Function<Element, T> wrap) {
        Vector<T> result = new Vector<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                result.add(wrap.apply((Element)n));
            }
        }
        return result;
    }

    /** The text of the first DESCRIPTION child, or null. */
    public String getDescription() {
        Vector<String> d = children("DESCRIPTION", Element::getTextContent);
        return d.isEmpty() ? null : d.get(0);
    }

    static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
