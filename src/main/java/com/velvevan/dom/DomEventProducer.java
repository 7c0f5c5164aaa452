package com.velvevan.dom;

import com.velvevan.xml.SaxEventProducer;
import com.velvevan.xml.XmlElement;
import com.velvevan.xml.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** Implementation of the SaxEventProducer interface that uses
   the DOM API to access source XML data.  Instead of producing
   XML source text, this event producer produce XML SAX 2 events.
   The DomEventProducer can produce an XmlElement object from a DOM
   document, node, or element and should be a more efficient way
   to import DOM objects into XmlElement objects than by converting
   the DOM to XML source text and then using the XmlParser (which has
   to scan and lex the source XML text).
   
   Please note that the core DOM API has no way to distinguish
   a CDATA section from normal text hence all text produced by
   the DomEventProducer will be ACDATA.
*/
public class DomEventProducer implements SaxEventProducer {

/** The Node to process. */
protected Node _node;

/** The ContentHandler to produce events to. */
protected ContentHandler _handler;


/** Default constructor. */
public DomEventProducer() {
  }

/** Constructor. */
public DomEventProducer(Node node) {
  _node = node;
  }

/** Helper method that uses the DomEventProducer to process the
   source DOM Node and then uses the XmlParser to construct
   an XmlElement.  Returns the XmlElement.
*/
public static XmlElement toXmlElement(Node node) throws Exception {
  DomEventProducer producer = new DomEventProducer(node);
  return new XmlParser().parse(producer);
  }

/** This method is called by a parser or other XML handler implementation
   to register a ContentHandler to receive SAX events.
*/
public void setContentHandler(ContentHandler handler) {
  _handler = handler;
  }

/** Set the DOM Node that will be processed. */
public void setNode(Node node) {
  _node = node;
  }

/** Start the producer.  This method is called by the downstream SAX
   handler when it is ready to receive events from the producer.
   Throws SAXException if a problem occurs.
*/
public void start() throws SAXException {
  if (_node == null) {
    throw new SAXException("DOM input node is null");
    }
  if (_handler == null) {
    throw new SAXException("ContentHandler is null");
    }
  process(_node);
  }

/** Process a DOM Document node. */
public void process(Document document) throws SAXException {
  if (document == null) {
    return;
    }
  if (_handler == null) {
    throw new SAXException("ContentHandler is null");
    }
  _handler.startDocument();
  processChildNodes(document);
  _handler.endDocument();
  }

/** Process a DOM node. */
public void process(Node node) throws SAXException {
  if (node == null) {
    return;
    }
  if (_handler == null) {
    throw new SAXException("ContentHandler is null");
    }

  switch (node.getNodeType()) {
    case Node.DOCUMENT_NODE:
      process((Document)node);
      break;
    case Node.ELEMENT_NODE:
      process((Element)node);
      break;
    case Node.COMMENT_NODE:
      // ignore, there is no way to pass a Comment to ContentHandler
      break;
    case Node.PROCESSING_INSTRUCTION_NODE:
      process((ProcessingInstruction)node);
      break;
    case Node.CDATA_SECTION_NODE:
    case Node.TEXT_NODE:
      process((Text)node);
      break;
    case Node.DOCUMENT_FRAGMENT_NODE:
      processChildNodes(node);
      break;
    }
  }

/** Process the child nodes of a node. */
protected void processChildNodes(Node node) throws SAXException {
  Node child = node.getFirstChild();
  while (child != null) {
    process(child);
    child = child.getNextSibling();
    }
  }

/** Process a DOM element node. */
protected void process(Element element) throws SAXException {
  String nodeName = element.getNodeName();
  DomSaxAttributes attributes = new DomSaxAttributes(element.getAttributes());
  _handler.startElement(null, nodeName, nodeName, attributes);
  processChildNodes(element);
  _handler.endElement(null, nodeName, nodeName);
  }

/** Process a DOM text node.  Since the core DOM API has no way to
   distinguish between CDATA blocks and text, all text will be ACDATA.
*/
protected void process(Text text) throws SAXException {
  String data = text.getData();
  if ( (data == null) || (data.length() == 0) ) {
    return;
    }
  char[] ch = data.toCharArray();
  _handler.characters(ch, 0, ch.length);
  }

/** Process a DOM processing instruction node. */
protected void process(ProcessingInstruction pi) throws SAXException {
  String target = pi.getTarget();
  String data = pi.getData();
  _handler.processingInstruction(target, data);
  }


}
