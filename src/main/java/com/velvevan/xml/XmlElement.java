package com.velvevan.xml;

import com.velvevan.util.Base64Codec;
import com.velvevan.util.HexBinary;

import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

public class XmlElement implements XmlObject {

  public XmlElement() {
    this._namespace = XmlNamespace.NONE;
  }

  public XmlElement(XmlElement parent, String name) {
    this._parent = parent;
    this.name = name;
    this._namespace = XmlNamespace.NONE;
    if (this._parent != null)
      this._parent.addChild(this);
  }

  public XmlElement(XmlElement parent, String name, String defaultNamespace) {
    this._parent = parent;
    int i = name.indexOf(':');
    if (i > 0) {
      // name contains prefix; remove it and use to look up URI
      this.name = name.substring(i + 1);
      this._namespace = XmlNamespace.getNamespace(name.substring(0, i),
          defaultNamespace);
    } else {
      this.name = name;
      this._namespace = XmlNamespace.getNamespace(defaultNamespace);
    }
    if (this._parent != null) this._parent.addChild(this);
  }

  /**
   * Prepares a new XmlElement with the given name and namespace. If parent is
   * not null, adds this node to parent's list of child nodes.
   */
  public XmlElement(XmlElement parent, String name, XmlNamespace namespace) {
    this._parent = parent;
    this.name = name;
    if (namespace == null)
      this._namespace = XmlNamespace.NONE;
    else
      this._namespace = namespace;
    if (this._parent != null) this._parent.addChild(this);
  }

  public void finalize() {
    if (this._is_file && _delete_file_on_finalize && this._data != null) {
      File f = new File(new String(this._data));
      f.delete();
      _delete_file_on_finalize = false;
    }
  }

  /**
   * This method returns true if this element represents a primitive (PCDATA)
   * value from the XML document. For example, the value of property "foo" in
   * the following XML document is a contained within a single PCDATA XML
   * element...
   * <p>
   * 
   * &lt;object&gt; &lt;foo&gt;bar&lt;/foo&gt; &lt;/object&gt;
   * <p>
   * This would be represented by an instance of XmlElement (the parent element)
   * containing a single child XmlElement ("foo") that has CData set to "bar"
   * and isPcdata() returns true.
   * 
   * @return True if this object represents a primitive value (PCDATA).
   */
  public boolean isPcdata() {
    return this._is_pcdata;
  }

  public boolean getIsPcdata() {
    return this._is_pcdata;
  }

  public void setIsPcdata(boolean is_pcdata) {
    this._is_pcdata = is_pcdata;
  }

  public boolean isEmptyTag() {
    return this._is_empty;
  }

  public void setEmptyTag(boolean val) {
    this._is_empty = val;
  }

  public int getNumChildren() {
    if (_children == null)
      return 0;
    else
      return _children.size();
  }

  public Vector getChildren() {
    return this._children;
  }

  public XmlElement getChildAt(int i) {
    if (this._children == null || i < 0 || i >= this._children.size())
      return null;
    return (XmlElement) this._children.elementAt(i);
  }

  public boolean contains(String name) {
    return (findElement(name) != null);
  }

  public XmlElement getChild(String name) {
    return findElement(name);
  }

  public XmlElement getChild(String name, XmlObject obj) {
    return findElement(name, obj);
  }

  public boolean removeChild(XmlElement child) {
    if (this._children == null || child == null)
      return false;
    else {
      int ix = this._children.indexOf(child);
      if (ix > 0)
        ((XmlElement) this._children.elementAt(ix - 1))._next = child._next;
      return this._children.removeElement(child);
    }
  }

  public boolean isFile() {
    return this._is_file;
  }

  public void setIsFile(boolean val) {
    this._is_file = val;
  }

  public boolean getDeleteFileOnFinalize() {
    return this._delete_file_on_finalize;
  }

  public void setDeleteFileOnFinalize(boolean val) {
    this._delete_file_on_finalize = val;
  }

  public XmlElement getParent() {
    return this._parent;
  }

  public void setParent(XmlElement parent) {
    this._parent = parent;
  }

  public XmlNamespaceManager getNamespaceManager() {
    return this._namespace_mgr;
  }

  public XmlObject get$Parent() {
    return (_xml_parent != null) ? _xml_parent : _parent;
  }

  public void set$Parent(XmlObject parent) {
    this._xml_parent = parent;
  }

  public XmlNamespaceManager get$NamespaceManager() {
    return this._namespace_mgr;
  }

  public XmlElement nextSibling() {
    return this._next;
  }

  public XmlElement peekAtNext() {
    if (this.last_processed == null)
      return this._next;
    else
      return this.last_processed.peekAtNext();
  }

  public XmlElement next() {
    if (last_processed == null)
      return _next;
    else if (last_processed._next == null)
      return null;
    else {
      XmlElement temp = last_processed;
      last_processed = null;
      return temp.next();
    }
  }

  public void setLastProcessed(XmlElement elem) {
    if (elem != null) {
      if (elem.last_processed != null)
        this.last_processed = elem.last_processed;
      else if (elem != this)
        this.last_processed = elem;
    } else
      this.last_processed = null;
  }

  public XmlElement getLastProcessed() {
    return this.last_processed;
  }

  public Object getUserData() {
    return _user_data;
  }

  public void setUserData(Object user) {
    _user_data = user;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public XmlNamespace getNamespace() {
    return this._namespace;
  }

  public String getNamespacePrefix() {
    return this._namespace.getPrefix();
  }

  public String getNamespaceUri() {
    return this._namespace.getUri();
  }

  public XmlNamespace getNamespace(String prefix) {
    XmlNamespace namespace = (this._namespace_mgr == null) ? null
        : this._namespace_mgr.getNamespace(prefix, this._namespace);
    if (namespace != null)
      return namespace; // found namespace at this node
    else if (this._parent != null)
      return this._parent.getNamespace(prefix);
    else
      return null;
  }

  public String getQName() {
    if (this.name == null)
      return null;
    else if (this._namespace.getPrefix().length() == 0)
      return this.name;
    else
      return this._namespace.getPrefix() + ":" + this.name;
  }

  public String getFullyQualifiedName() {
    if (this.name == null)
      return null;
    else {
      String uri = this._namespace.getUri();
      if (uri.length() == 0)
        return this.name;
      else
        return uri + ":" + this.name;
    }
  }

  public void addDeclaredNamespace(XmlNamespace namespace) {
    if (this._namespace_mgr == null)
      this._namespace_mgr = new XmlNamespaceManager();
    this._namespace_mgr.add(namespace);
  }

  public Vector getDeclaredNamespaces() {
    return (_namespace_mgr == null) ? null : _namespace_mgr.getNamespaces();
  }

  public XmlObjectFactory getObjectFactory() {
    return this._factory;
  }

  public void setObjectFactory(XmlObjectFactory factory) {
    this._factory = factory;
  }

  /**
   * Returns true if this XmlElement has a non-null value or has children.
   */
  public boolean hasData() {
    return (this._data != null) || (getNumChildren() > 0);
  }

  public String getData() {
    if (this._data != null)
      return new String(this._data);
    else
      return null;
  }

  public String getData(String childName) {
    XmlElement child = findElement(childName);
    return (child == null) ? null : child.getData();
  }

  public String getDataEquals(String name) {
    if (this.name == null) {
      if (name == null)
        return this.getData();
      else
        return null;
    } else if (this.name.equals(name))
      return getData();
    else
      return null;
  }

  public String getTrimmedData() {
    if (this._data != null)
      return new String(this._data).trim();
    else
      return null;
  }

  public String getTrimmedData(String childName) {
    XmlElement child = findElement(childName);
    return (child == null) ? null : child.getTrimmedData();
  }

  /**
   * Use getAttribute(String,XmlObject) if you want to specify the namespace
   * prefix.
   */
  public String getAttribute(String attr_name) {
    if (this._attributes != null)
      return this._attributes.getValue(attr_name);
    else
      return null;
  }

  public String getAttribute(String attr_name, XmlObject parent) {
    if (parent == null)
      return this.getAttribute(attr_name);
    if (this._attributes == null)
      return null;
    if (attr_name == null)
      return null;
    String namespace_prefix;
    int i = attr_name.indexOf(':');
    if (i >= 0) {
      namespace_prefix = attr_name.substring(0, i);
      attr_name = attr_name.substring(i + 1);
    } else
      namespace_prefix = "";
    XmlNamespace ns = getNamespace(namespace_prefix, null, parent);
    return this._attributes.getValue(attr_name, ns);
  }

  public void setAttribute(String attr_name, String value) {
    if (attr_name == null)
      return;
    else if (this._attributes == null) {
      this._attributes = new XmlAttributeList();
      this._attributes.add(attr_name, value);
    } else
      this._attributes.replace(attr_name, value);
  }

  public void setData(char[] data) {
    this._data = data;
  }

  public void setData(char[] char_array, int start, int len) {
    if (len > 0) {
      this._data = new char[len];
      for (int i = 0, j = start; i < len; i++, j++)
        this._data[i] = char_array[j];
    } else
      this._data = null;
  }

  public void setData(String val) {
    if (val != null)
      this._data = val.toCharArray();
    else
      this._data = null;
  }

  public int getNumAttributes() {
    if (this._attributes == null)
      return 0;
    else
      return this._attributes.getLength();
  }

  public XmlAttributeList getAttributeList() {
    return this._attributes;
  }

  public void setAttributeList(XmlAttributeList attributes) {
    this._attributes = attributes;
  }

  public void addChild(XmlElement elem) {
    if (this._children == null) {
      this._children = new Vector(4, 0);
    } else {
      int count = this._children.size();
      if (count > 0) {
        // The following assumes that children are added sequentially.
        ((XmlElement) this._children.elementAt(count - 1))._next = elem;
      }
    }
    this._children.addElement(elem);
  }

  public boolean matches(String qName) {
    if (this.name == null)
      return (qName == null);
    else
      return this.name.equals(qName);
  }

  /**
   * Returns true if this node's QName matches any of the names listed.
   */
  public boolean matches(String[] names, XmlObject parent) {
    if (this.name == null)
      return (names == null);
    for (int i = 0; i < names.length; i++) {
      if (this.matches(names[i], null, parent))
        return true;
    }
    return false;
  }

  /**
   * The first argument is assumed to be the QName, not necessarily the element
   * name.
   */
  public boolean matches(String qname, XmlNamespace qname_namespace) {
    if (this.name == null)
      return (qname == null);

    // first run a few special cases...
    if (qname == null)
      return false;
    else {
      int i = qname.indexOf(':');
      if (qname_namespace == null && i >= 0)
        qname_namespace = getNamespace(qname.substring(0, i));
      if (qname_namespace != null) {
        if (!this._namespace.equals(qname_namespace))
          return false;
        else if (i >= 0) {
          String compare = qname.substring(i + 1);
          return this.name.equals(compare);
        } else
          return this.name.equals(qname);
      } else {
        return qname.equals(getQName());
      }
    }
  }

  /**
   * Returns true if this element's QName matches the given name.
   * 
   * @param name
   *          the name to match, optionally with a namespace prefix
   * @param parent
   *          used to get the namespace mapping for the prefix
   */
  public boolean matches(String name, XmlObject parent) {
    return this.matches(name, null, parent);
  }

  /**
   * Returns true if this element's QName matches the given name.
   * 
   * @param old_name
   *          the name to match, optionally with a namespace prefix
   * @param old_ns_mgr
   *          if not null, used to look up the prefix
   * @param parent
   *          used to get the namespace mapping for the prefix.
   */
  public boolean matches(String old_name, XmlNamespaceManager old_ns_mgr,
      XmlObject parent) {

    int i = old_name.indexOf(':');

    String prefix;
    if (i >= 0)
      prefix = old_name.substring(0, i);
    else
      prefix = "";
    XmlNamespace old_ns = getNamespace(prefix, old_ns_mgr, parent);

    if (old_ns != null) {
      if (!old_ns.equals(this._namespace))
        return false;
      else {
        if (i > 0)
          old_name = old_name.substring(i + 1);
        return old_name.equals(this.name);
      }
    } else
      return (this._namespace == XmlNamespace.NONE && old_name
          .equals(getQName()));
  }

  /**
   * If old_ns_mgr is not null, passes request to it, otherwise looks up the
   * parent tree for the first non-null XmlNamespaceManager in a
   * parent.
   */
  public XmlNamespace getNamespace(String name,
      XmlNamespaceManager old_ns_mgr, XmlObject parent) {

    if ("xml".equals(name))
      return XmlNamespace.XML_NAMESPACE;

    if (old_ns_mgr != null)
      return old_ns_mgr.getNamespace(name, parent);
    else {
      while (parent != null) {
        old_ns_mgr = parent.get$NamespaceManager();
        if (old_ns_mgr != null)
          return old_ns_mgr.getNamespace(name, parent);
        else
          parent = parent.get$Parent();
      }
      return null;
    }
  }

  public XmlElement findElement(String name) {
    if (this._children == null || name == null)
      return null;
    else {
      int count = this._children.size();
      XmlElement tagObj;
      for (int i = 0; i < count; i++) {
        tagObj = (XmlElement) this._children.elementAt(i);
        if (name.equals(tagObj.name))
          return tagObj;
      }
      return null;
    }
  }

  public XmlElement findElement(String name_to_match, XmlObject parent) {
    if (this._children == null || name_to_match == null)
      return null;
    else {
      int count = this._children.size();
      XmlElement tagObj;
      for (int i = 0; i < count; i++) {
        tagObj = (XmlElement) this._children.elementAt(i);

        // We need to compare tagObj's qname (stored in name field)
        // with name_to_match.

        if (tagObj.matches(name_to_match, null, parent))
          return tagObj;
      }
      return null;
    }
  }

  public byte[] getDdatFromXml(int expected_length) {
    String data_str = this.getData();
    if (data_str == null)
      return null;

    byte decoded[] = Base64Codec.decode(data_str.getBytes());
    if (expected_length > 0 && expected_length != decoded.length)
      throw new RuntimeException("Problem decoding DDAT: length="
          + expected_length + ", decoded.length=" + decoded.length);
    else
      return decoded;
  }

  public byte[] getBinhexFromXml(int expected_length) {
    String data_str = this.getData();
    if (data_str == null)
      return null;

    byte decoded[] = HexBinary.decode(data_str.getBytes());
    if (expected_length > 0 && expected_length != decoded.length)
      throw new RuntimeException("Problem decoding DDAT: length="
          + expected_length + ", decoded.length=" + decoded.length);
    else
      return decoded;
  }

  public XmlLocator getLocator() {
    return _locator;
  }

  public void setLocator(XmlLocator locator) {
    _locator = locator;
  }

  /**
   * Returns the name of this element.
   */
  public String getXmlTagName() {
    return this.name;
  }

  /**
   * Returns the parent, with its name cleared, if the parent's name equals
   * parent_tag_name; otherwise returns this object.
   */
  public XmlElement getAnyContent(String parent_tag_name) {
    if (parent_tag_name != null) {
      XmlElement parent = getParent();
      if (parent != null && parent_tag_name.equals(parent.name)) {
        // outer wrapper node found; ditch it
        parent.setName(null);
        return parent;
      }
    }
    return this;
  }

  /**
   * For use with generated classes only. Does nothing in XmlElement.
   */
  public void fromXml(XmlElement elem) {
  }

  /**
   * Implemented by XmlElement for use with generated classes only. Do not call.
   */
  public void unmarshal(XmlElement elem) {
  }

  public void toXml(OutputStream output) {
    marshal(output);
  }

  public void toXml(OutputStream output, boolean embed_files) {
    XmlOutputStream out = new FormattedOutputStream(output);
    out.setEmbedFiles(embed_files);
    marshal(out);
  }

  public void toXml(OutputStream output, String indent, boolean embed_files) {
    FormattedOutputStream out = new FormattedOutputStream(output);
    out.setIndentString(indent);
    out.setEmbedFiles(embed_files);
    marshal(out);
  }

  public void marshal(OutputStream ros) {
    XmlOutputStream xs = new FormattedOutputStream(ros);
    marshal(xs);
  }

  public void marshal(XmlOutputStream xs) {

    String qname = getQName();
    if (qname != null) {
      XmlAttributeList attribs = mergeNamespaceAttributes();
      if ((attribs == null)
          && ((_children == null) || (_children.size() == 0))) {
        if (_data == null) {
          if (_is_empty) // empty tag like <foo/>
            xs.writeStartTag(qname, true);
          else
            xs.writeln("<" + qname + "></" + qname + ">");
        } else
          xs.write(qname, getData());
        return;
      } else {
        if (attribs == null)
          xs.writeStartTag(qname, _is_empty);
        else
          xs.writeStartTag(qname, attribs, _is_empty);
        xs.incrementIndent();
      }
    } // else if qname== null then this element represents an "any content"
      // wrapper; process the contents only

    if (_data != null) {
      String str = getData();
      // Only garbage collect white space if there are tags.
      if (getNumChildren() > 0) str = str.trim();
      if (str.length() > 0) xs.write(null, str);
    }

    if (this._children != null) {
      xs.getEmbedFiles();
      int i = 0, count = this.getNumChildren();
      XmlElement e;
      while (i < count) {
        e = getChildAt(i);
        if (e != null) {
          e.marshal(xs);
        }
        i++;
      }
    }

    if (qname != null) {
      xs.decrementIndent();
      if (!_is_empty) xs.writeEndTag(qname);
    }
  }

  protected XmlAttributeList mergeNamespaceAttributes() {
    if (this._namespace_mgr == null) {
      if (this._parent == null && this._namespace != null) {
        XmlAttributeList attribs;
        if (this._attributes == null)
          attribs = new XmlAttributeList();
        else
          // Clone the original in case _attributes is shared between objects.
          attribs = (XmlAttributeList) this._attributes.clone();
        attribs.add(this._namespace.toAttribute());
        return attribs;
      } else
        return this._attributes;
    }

    int count = this._namespace_mgr.getNumNamespaces();
    if (count == 0)
      return this._attributes;
    else {
      XmlAttributeList attribs;
      if (this._attributes == null)
        attribs = new XmlAttributeList();
      else // Clone the original in case _attributes is shared between objects
        attribs = (XmlAttributeList) this._attributes.clone();
      for (int i = 0; i < count; i++)
        attribs.add(this._namespace_mgr.getNamespaceAt(i).toAttribute());
      return attribs;
    }
  }

  /**
   * This should be implemented in subclasses for validation.
   */
  public boolean isValid() {
    return true;
  }

  /**
   * This should be implemented in subclasses for validation.
   */
  public String birthCertificate() {
    return "n/a";
  }

  public String name = null;

  public transient XmlElement last_processed = null;

  protected boolean _is_empty = false;
  protected boolean _is_pcdata = false;
  protected char _data[] = null;
  protected XmlAttributeList _attributes = null;
  protected boolean _is_file = false;
  protected boolean _delete_file_on_finalize = true;
  protected XmlObject _xml_parent = null;
  protected XmlObjectFactory _factory = null;
  protected XmlElement _parent = null;
  protected XmlElement _next = null;
  protected Vector _children = null;
  protected transient Object _user_data = null;
  protected transient XmlLocator _locator = null;
  protected transient XmlNamespace _namespace = null;
  protected transient XmlNamespaceManager _namespace_mgr = null;

} // end class
