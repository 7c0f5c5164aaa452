package com.velvevan.dom;

import com.velvevan.util.Base64Codec;
import com.velvevan.xml.Config;
import com.velvevan.xml.XmlAttribute;
import com.velvevan.xml.XmlAttributeList;
import com.velvevan.xml.XmlObject;
import com.velvevan.xml.XmlOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Subclass of the XmlOutputStream that writes XML to a DOM Document
   or subnode.  This is a convenient way for an object with marshal
   methods to construct a DOM Document or Node.
*/
public class DomOutputStream extends XmlOutputStream {

/** Property name for the default DOM implementation.  This
   needs to name a class that implements the DOM Document
   interface. If this property is not found in your properties
   file, the default value will be
   "org.apache.xerces.dom.DocumentImpl".
*/
public static final String DEFAULT_DOM_IMPLEMENTATION_PROP = "com.velvevan.dom.default-dom-implementation";

/** Default value used if the above property is not found in your
   properties file.
*/
public static final String DEFAULT_DOM_IMPLEMENTATION = "org.apache.xerces.dom.DocumentImpl";

/** The document that the DOM is written to. */
protected Document _doc;
/** The current node that has the document set as a child. */
protected Node _current;


/** Default constructor. Use the default implemenatation
   of the DOM to create an empty document object to send
   the DOM objects to.
*/
public DomOutputStream() {
  _doc = getDocumentInstance();
  _current = _doc;
  }

/** Constructor.  Create a stream with the specified document.
   This constuctor allows the user to specify a particular
   implementation of the DOM.
*/
public DomOutputStream(Document document) {
  _doc = document;
  _current = _doc;
  }

/** Get an instance of the DOM document used in subclasses. */
protected Document getDocumentInstance() {
  String domImplClassName =
    Config.getInstance().getProperty(DEFAULT_DOM_IMPLEMENTATION_PROP);
  // if param not set, use a default
  if (domImplClassName == null) {
    domImplClassName = DEFAULT_DOM_IMPLEMENTATION;
    }
  // attempt to load the dom impl class as specified
  return getDocumentInstance(domImplClassName);
  }

/** Get an instance of the DOM document of the specified implementation
   class used in subclasses.
*/
protected Document getDocumentInstance(String domImplClassName) {
  Document doc = null;
  try {
    Class domClass = Class.forName(domImplClassName);
    doc = (Document)domClass.newInstance();
  } catch (ClassNotFoundException cnfe) {
    throw new RuntimeException(
      domImplClassName + " class not found");
  } catch (InstantiationException ine) {
    throw new RuntimeException(
      domImplClassName + " could not instantiate");
  } catch (IllegalAccessException iae) {
    throw new RuntimeException(
      domImplClassName + " illegal access");
  }

  return doc;
  }

/** Get the DOM document that this stream is writing to. */
public Document getDocument() {
  return _doc;
  }

/** Unused method of the super class.  Please use write(String, String).
*/
public void write(final String s) {
  }

/** Unused method of the super class.  Please use writeln(String, String).
*/
public void writeln(final String s) {
  }

public void writeln(final String tag, final String value) {
  write(tag, value);
  }


/** Construct a DOM Text or Element node and append to the Document; if
   tag is null, add a Text node, otherwise wrap the text in a
   Element node first.  If this method is called after a writeStartTag(),
   the text node will be wrapped in the previous Element node.  If this
   method is called at any other time, it will append children directly
   to the document node, possibly resulting in an invalid XML document.
*/
public void write(final String tag, final String value) {
  if (value == null) return;
  if (tag == null) {
    Text text = _doc.createTextNode(value);
    _current.appendChild(text);
    } else {
    Element element = _doc.createElement(tag);
    _current.appendChild(element);
    Text text = _doc.createTextNode(value);
    element.appendChild(text);
    }
  }

/** Call  write() on an XmlObject subclass (i.e. container);
   calls the XmlObject.marshal() method on the XmlObject
   with this stream object.
   If name is null or if name equals the XML tag name of the
   XmlObject, don't attempt to write any wrapper tags,
   just call marshal directly.
*/
public void write(String name, XmlObject object) {
  if (object == null) return;
  boolean needEndTag = false;
  if (name == null
    || name.equals(object.getXmlTagName())) {
    } else {
    writeStartTag(name);
    needEndTag = true;
    }
  object.marshal(this);
  if (needEndTag) {
    writeEndTag(name);
    }
  }

/** Call  write() on an list of XmlObject subclasses (i.e. container);
   for each XmlObject in the List, if it is an XmlObject instance, call
   marshal() on it; depending on the specific marshal() method,
   multiple XML elements could be written to the DOM.
*/
public void write(String tag, List list) {
  if (list == null) return;
  int size = list.size();
  if (size < 1) return;
  boolean isList = false;
  if (tag != null) {
    isList = true;
    writeStartTag(tag);
    }
  int len = list.size();
  for (int i = 0; i < len; i++) {
    Object obj = list.get(i);
    if (obj instanceof XmlObject) {
      write(null, (XmlObject)obj);
      }
    }
  if (isList) writeEndTag(tag);
  }

/** Write the binary data to the 'value' element text node
   after base64-encoding it. If tag is specified,
   set the 'tbf:encoding' attribute of the property element
   to be "base64" and add the tbf namespace declaration to
   the element.
*/
public void write(final String tag, final byte[] bytes, final int len) {
  if ( (bytes == null) || (len == 0) ) return;
  if (tag != null) {
    Element elem = _doc.createElement(tag);
    _current.appendChild(elem);
    _current = elem;
    Attr ns = _doc.createAttribute("xmlns:tbf");
    ns.setValue("http://types.example/binary-types");
    elem.setAttributeNode(ns);
    Attr enc_attr = _doc.createAttribute("tbf:encoding");
    enc_attr.setValue("base64");
    elem.setAttributeNode(enc_attr);
    }
  byte[] enc_bytes = Base64Codec.encode(bytes, len);
  String b64_data = new String(enc_bytes);
  Text text = _doc.createTextNode(b64_data);
  _current.appendChild(text);
  if (tag != null) {
    writeEndTag(tag);
    }
  }

/** Add support for clients to put data into an XML tag as if it
    were the contents of a file.
    <Property><%embed-data-as-file%> c:\temp\shakes.txt.gz
    ...data...</Property>
    The text after the marker up to the first line break is the file
    name for the data; only its name part is written as the
    tbf:filename attribute.  The text after the line break is
    base64 encoded and written with a tbf:encoding="base64" attribute.
    Does nothing if the value has no line break after the marker.
    Since the writePath(String, String) method has checked the value
    input parm for the special value, we don't do any more checks here.
*/
protected void embedAsFile(String tag, String value) {
  int end = value.indexOf('\n');
  if (end == -1) end = value.indexOf('\r');
  int startStr = ("<%embed-data-as-file%>").length();
  if (end < startStr) return;
  String sPath = value.substring(startStr, end).trim();
  String inText = value.substring(end + 1).trim();

  if (tag != null) {
    Element elem = _doc.createElement(tag);
    _current.appendChild(elem);
    _current = elem;
    Attr ns = _doc.createAttribute("xmlns:tbf");
    ns.setValue("http://types.example/binary-types");
    elem.setAttributeNode(ns);
    Attr enc_attr = _doc.createAttribute("tbf:encoding");
    enc_attr.setValue("base64");
    elem.setAttributeNode(enc_attr);
    File file = new File(sPath);
    Attr fname_attr = _doc.createAttribute("tbf:filename");
    fname_attr.setValue(file.getName());
    elem.setAttributeNode(fname_attr);
    }

  ByteArrayInputStream fileInStream = new ByteArrayInputStream(inText.getBytes());
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  try {
    Base64Codec.encode(fileInStream, out);
    out.flush();
    String b64_data = out.toString();
    Text text = _doc.createTextNode(b64_data);
    _current.appendChild(text);
  } catch (Exception e) { }

  writeEndTag(tag);
  }


/** Special method to support multiplexed writePath() calls
   based on getEmbedFiles().
   If embedding is off, this method just calls write(tag, path).
   If embedding is on, then it opens the file as binary and
   writes the base64 encoded contents to the document.
   Does nothing if path is null.
   This method first checks the path to see if the path string
   starts with the special "<%embed-data-as-file%>" string;
   if so, it calls embedAsFile().
*/
public void writePath(String tag, String sPath) {
  if (sPath == null) return;
  if (sPath.startsWith("<%embed-data-as-file%>")) {
    embedAsFile(tag, sPath);
    return;
    }
  if (!getEmbedFiles()) {
    write(tag, sPath);
    } else {
    File file = new File(sPath);
    FileInputStream fileInStream = null;
    try {
      if (tag != null) {
        Element elem = _doc.createElement(tag);
        _current.appendChild(elem);
        _current = elem;
        Attr ns = _doc.createAttribute("xmlns:tbf");
        ns.setValue("http://types.example/binary-types");
        elem.setAttributeNode(ns);
        Attr enc_attr = _doc.createAttribute("tbf:encoding");
        enc_attr.setValue("base64");
        elem.setAttributeNode(enc_attr);
        Attr fname_attr = _doc.createAttribute("tbf:filename");
        fname_attr.setValue(file.getName());
        elem.setAttributeNode(fname_attr);
        }

      fileInStream = new FileInputStream(file);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Base64Codec.encode(fileInStream, out);
      out.flush();
      String b64_data = out.toString();
      Text text = _doc.createTextNode(b64_data);
      _current.appendChild(text);

    } catch (Exception e) {
      // on failure the element is left empty
    } finally {
      writeEndTag(tag);
      if (fileInStream != null) {
        try {
          fileInStream.close();
        } catch (Exception e) { }
        }
      }
    }
  }


/** Create a new Element with the specified tag name and, unless it is
   empty, make the new element the current node (so subsequent calls to
   write() append to the new element).
*/
public void writeStartTag(String tag, final boolean is_empty) {
  if ( (tag == null) || (tag.length() == 0) ) return;
  Element element = _doc.createElement(tag);
  _current.appendChild(element);
  if (!is_empty) _current = element;
  }

/** Create a new Element with the specified tag name and, unless it is
   empty, make the new element the current node (so subsequent calls to
   write() append to the new element).
*/
public void writeStartTag(String tag, final XmlAttributeList attrList, final boolean is_empty) {
  if (attrList == null) {
    writeStartTag(tag, is_empty);
    return;
    }
  if (tag == null) return;
  Element element = _doc.createElement(tag);
  _current.appendChild(element);
  if (!is_empty) _current = element;

  int attrCount = attrList.getLength();
  for (int i=0; i<attrCount; i++) {
    XmlAttribute xmlAttr = attrList.getAttributeAt(i);
    String qname = xmlAttr.getQName();
    if (qname == null) continue;
    String value = xmlAttr.getValue();
    if (value == null) continue;
    Attr attr = _doc.createAttribute(qname);
    attr.setValue(value);
    element.setAttributeNode(attr);
    }
  }

/** Make the parent of the current node the current node. */
public void writeEndTag(String tag) {
  if (tag == null) return;
  Node parent = _current.getParentNode();
  _current = parent;
  }


/** Unused method of the super class. */
public void print(String s)  {
  }

/** Unused method of the super class. */
public void print(byte[] bytes)  {
  }

/** Unused method of the super class.. */
public void close() {
  }

/** Unused method of the super class.. */
public void flush() {
  }

/** Replace the document with a new empty one of the same
   implementation class.  Call this method before reusing a
   stream object to write another XML document.
*/
public void reset() {
  String classname = _doc.getClass().getName();
  _doc = getDocumentInstance(classname);
  _current = _doc;
  }
}
