package com.velvevan.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;

/** Wrapper for a NamedNodeMap as SaX Attributes to support
   the DomEventProducer.
   Note: this wrapper also supports the older SaX 1.0 calling
   method where there are no namespaces, so the QName is used
   in place of the local name or URI.
*/
public class DomSaxAttributes implements Attributes {
    NamedNodeMap _map = null;

public DomSaxAttributes(NamedNodeMap map) {
    _map = map;
  }

public int getIndex(String qName) {
  if (qName == null) return -1;
  int len = getLength();
  for (int i=0; i<len; i++) {
    String _qname = getQName(i);
    if (qName.equals(_qname)) return i;
    }
  return -1;
  }

public int getIndex(String uri, String localName) { return -1; }

public int getLength() {
  return (_map != null ? _map.getLength() : 0);
  }

public String getLocalName(int index) {
  String qName = getQName(index);
  if (qName == null) return null;
  return qName; // no namespaces
  }

public String getQName(int index) {
  if (_map == null) return null;
  Attr attr = (Attr)_map.item(index);
  return attr.getName();
  }

public String getType(int index) { return null; }

public String getType(String qName) { return null; }

public String getType(String uri, String localName) { return null; }

public String getURI(int index) { return null; }

public String getValue(int index) {
  if (_map == null) return null;
  Attr attr = (Attr)_map.item(index);
  return attr.getValue();
  }

public String getValue(String qName) {
  if (_map == null) return null;
  Attr attr = (Attr)_map.getNamedItem(qName);
  return (attr != null ? attr.getValue() : null);
  }

public String getValue(String uri, String localName) { return null; }

}
