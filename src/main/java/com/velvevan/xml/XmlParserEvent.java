package com.velvevan.xml;

/**
 * An event class containing information about an event generated
 * by an XmlParser.
 *
 * @see XmlParser
 * @see XmlParserListener
 */
public class XmlParserEvent extends java.util.EventObject
{
    protected XmlParser _parser = null;
    protected String _element_name = null;
    protected XmlElement _element = null;
    protected boolean _remove_from_parent = true;

    /**
     * The XmlParserEvent class constructor.
     *
     * @param parser The parser on which the Event occurred.
     * @param elem_name The name of the element for which the event occurred.
     * @param element A new XmlElement to be notified about by
     * this event.
     * @throws IllegalArgumentException if parser is null
     */
    public XmlParserEvent(XmlParser parser, String elem_name, XmlElement element)
    {
        super(parser);

        _parser = parser;
        _element_name = elem_name;
        _element = element;
    }

    /**
     * Returns the parser that generated this event.
     *
     * @return The parser
     */
    public XmlParser getParser()
    {
        return(_parser);
    }


    /**
     * Returns the name of the element for which the event occurred.
     *
     * @return The element name
     */
    public String getElementName()
    {
        return(_element_name);
    }

    /**
     * Returns the element for which the event occurred.
     *
     * @return The element
     */
    public XmlElement getXmlElement()
    {
        return(_element);
    }

    /**
     * Returns the flag on the event that indicates whether the element
     * should be removed from its parent element.
     * <p>
     *
     * @return The removed from parent flag
     */
    public boolean getRemoveFromParent()
    {
        return(_remove_from_parent);
    }

    /**
     * Sets the flag whether the element should be removed from the parent
     * element.
     * <p>
     *
     * @param b true if the element should be removed from its parent, false to
     * keep the element as a child of the parent.
     */
    public void setRemoveFromParent(boolean b)
    {
        _remove_from_parent = b;
    }
}
