/*
 * Interface for objects that emit SAX events to a handler once started.
 */
package com.velvevan.xml;

public interface SaxEventProducer {
	public void start() throws org.xml.sax.SAXException;

	public void setContentHandler(org.xml.sax.ContentHandler handler);
}
