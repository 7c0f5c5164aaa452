package com.velvevan.xml;

/**
 * Interface that defines the methods that will be invoked by an
 * XmlParser when a specified element is encountered.  When a
 * parse listener is specified, the XmlParser will invoke the
 * methods when the specified element starts and ends and will pass the
 * listener a new XmlParserEvent containing the XmlElement
 * representing the element, and information about the parser
 * that generated the event.
 *
 * @see XmlParser
 * @see XmlParserEvent
 */
public interface XmlParserListener extends java.util.EventListener
{
    /**
     * This method is called by the XmlParser when an element has
     * started.
     *
     * @param e An XmlParserEvent to notify the listener about.
     */
    public void startElement(XmlParserEvent e);

    /**
     * This method is called by the XmlParser when an element has ended.
     *
     * @param e An XmlParserEvent to notify the listener about.
     */
    public void endElement(XmlParserEvent e);
}
