// Part of the stand-in for the JAVOT VOTable library (package VOTableUtil), which cannot be had here:
// the parsed VOTABLE document, read with the JDK's DOM parser.
package VOTableUtil;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class Votable extends VOTNode
{
    Votable(Element element) {
        super(element);
    }

    public static Votable unmarshal(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        if (!"VOTABLE".equals(localName(root))) {
            throw new IllegalArgumentException("Not a VOTable: " + localName(root));
        }
        return new Votable(root);
    }

    public Vector getResource() { return children("RESOURCE", Resource::new); }
    public Resource getResourceAt(int index) { return (Resource)getResource().get(index); }
    public int getResourceCount() { return getResource().size(); }
}
