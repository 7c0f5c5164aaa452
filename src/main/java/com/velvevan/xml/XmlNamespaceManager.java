/*
 * Keeps an ordered list of the namespaces in scope for one node and resolves prefixes against it;
 * a prefix-less namespace serves as the default. The list stays null until a namespace is added or
 * supplied, and every lookup treats null as empty. The matches methods split a possibly prefixed
 * name at its first colon, resolve the prefix, and compare the namespace by URI and then the local
 * name. getNamespace(String, XmlObject) extends the search to the managers of ancestor objects.
 */
package com.velvevan.xml;

import java.util.Vector;

public class XmlNamespaceManager implements Cloneable
{
  /*********
   * DATA
   */
  protected Vector _namespaces = null;
  protected XmlNamespace _default_namespace = XmlNamespace.NONE;

  /*********
   * CONSTRUCTION
   */
  public XmlNamespaceManager()
  {
  }

  public XmlNamespaceManager(Vector namespaces)
  {
    XmlNamespace xns;

    if (namespaces == null)
      return;

    // check namespaces against default
    for (int loop=0, length=namespaces.size(); loop<length; loop++) {
      xns = (XmlNamespace) namespaces.elementAt(loop);
      // Only the first prefix-less entry becomes the default here, whereas add lets a later one
      // replace it.
      if (xns.getPrefix().length() == 0) {
        _default_namespace = xns;
        break;
      }
    }

    // The vector is cloned, so later changes to the caller's vector do not alter this manager; the
    // namespace objects themselves are shared.
    _namespaces = (Vector) namespaces.clone();
  }

  public Object clone()
  {
    XmlNamespaceManager xnm = new XmlNamespaceManager();

    if (_namespaces != null)
      xnm._namespaces = (Vector) _namespaces.clone();
    xnm._default_namespace = _default_namespace;

    return xnm;
  }

  /*******************
   * NAMESPACE ACCESS
   */
  public XmlNamespace getDefaultNamespace()
  {
    return _default_namespace;
  }

  public XmlNamespace getNamespaceByUri(String uri)
  {
    XmlNamespace xns;

    if (uri == null)
      throw new NullPointerException("URI cannot be null");

    for (int loop=0, length=getNumNamespaces(); loop<length; loop++) {
      xns = (XmlNamespace) _namespaces.elementAt(loop);
      if (uri.equals(xns.getUri()))
        return xns;
    }

    return null;
  }

  public XmlNamespace getNamespace(String prefix)
  {
    return getNamespace(prefix, (XmlNamespace) null);
  }

  public XmlNamespace getNamespace(String prefix, XmlNamespace default_ns)
  {
    XmlNamespace nspace;
    int loop,length;

    // check for a namespace
    length = getNumNamespaces();
    if (length == 0) {
      // With no namespaces at all, a null or empty prefix resolves to the no-namespace constant
      // and any other prefix resolves to null.
      if ((prefix == null) || (prefix.length() == 0))
        return XmlNamespace.NONE;
      return null;
    }

    if (prefix == null)
      return null;

    // The caller's default is tried before the empty-prefix rule and the list, so it can shadow a
    // list entry with the same prefix.
    if ((default_ns != null) && (prefix.equals(default_ns.getPrefix())))
      return default_ns;

    if (prefix.length() == 0)
      return _default_namespace;

    // check specified namespace
    for (loop=0; loop<length; loop++) {
      // Linear scan in which the first entry with the prefix wins, so a prefix added twice keeps
      // its earlier binding.
      nspace = (XmlNamespace) _namespaces.elementAt(loop);
      if (prefix.equals(nspace.getPrefix()))
        return nspace;
    }

    return null;
  }

  public int getNumNamespaces()
  {
    return ((_namespaces != null) ? _namespaces.size() : 0);
  }

  public XmlNamespace getNamespaceAt(int index)
  {
    if (_namespaces == null)
      throw new IndexOutOfBoundsException();
    return (XmlNamespace) _namespaces.elementAt(index);
  }

  /**
   * Adds a namespace to this manager object.
   */
  public void add(XmlNamespace xns)
  {
    if (xns == null)
      return;

    if (_namespaces == null)
      _namespaces = new Vector();
    _namespaces.addElement(xns);

    if (xns.getPrefix().length() == 0)
      _default_namespace = xns;
  }

  /**
   * Adds a new namespace to this manager.
   */
  public void add(String prefix, String uri)
  {
    add(XmlNamespace.getNamespace(prefix, uri));
  }

  /**
   * Removes the specified namespace.
   */
  public void remove(XmlNamespace xns)
  {
    if (_namespaces == null)
      return;

    // removeElement uses XmlNamespace.equals, which compares URIs, so the first entry with the
    // same URI is removed. The default is reset only when the very object passed is the default.
    _namespaces.removeElement(xns);

    if (xns == _default_namespace)
      _default_namespace = XmlNamespace.NONE;
  }

  public Vector getNamespaces() { return _namespaces; }

  public boolean matches(String value,
                         String name,
                         XmlNamespace namespace)
  {
    String prefix;
    int index;

    // check for null namespace
    if (namespace == null)
      return (value.equals(name));

    // get prefix
    index = value.indexOf(':');
    // Only the first colon splits the name, so "a:b" gives prefix a and local name b, and the
    // prefix is resolved in this manager alone. Because XmlNamespace.equals(null) is true for an
    // empty URI, an unknown prefix still matches an empty-URI namespace.
    if (index < 0)
      prefix = "";
    else
      prefix = value.substring(0, index);

    // compare namespaces
    if (!namespace.equals(getNamespace(prefix)))
      return false;

    // compare names
    if (index >= 0)
      value = value.substring(index+1);
    return (name.equals(value));
  }

  /*********************
   * GENERIC VALUE MATCHING
   */
  public boolean matches(String value,
                         XmlObject xml_object,
                         XmlElement xml_element)
  {
    XmlNamespace namespace;
    String prefix;
    int colon;

    // assume no prefix is the absence of a colon
    colon = value.indexOf(':');
    if (colon >= 0) {
      prefix = value.substring(0, colon);
    } else
      prefix = "";

    // check namespace
    namespace = getNamespace(prefix, xml_object);
    if (namespace != null) {
      if (!namespace.equals(xml_element.getNamespace()))
        return false;

      if (colon > 0)
        value = value.substring(colon+1);

      return value.equals(xml_element.name);
    }

    // When no namespace resolves, the value matches only an element whose namespace is the
    // no-namespace constant, compared by identity, and whose qualified name equals the whole
    // value.
    return ( (xml_element.getNamespace() == XmlNamespace.NONE) &&
             (value.equals(xml_element.getQName())) );
  }

  /**
   * Utility method to recursively look for the correct namespace
   *  manager for a given prefix.
   */
  public XmlNamespace getNamespace(String value,
                                   XmlObject xml_object)
  {
    XmlNamespaceManager xnm;
    XmlNamespace namespace;

    // check if we have this prefix
    for (int loop=0, length=getNumNamespaces(); loop<length; loop++) {
      namespace = (XmlNamespace) _namespaces.elementAt(loop);
      if (value.equals(namespace.getPrefix()))
        return namespace;
    }

    // go up object tree
    while (xml_object != null) {

      // try the next xml_object
      xnm = xml_object.get$NamespaceManager();
      // The parent is taken before the recursive call, so each ancestor's manager searches its own
      // list and then continues upward from that ancestor. A chain in which every manager is null
      // or this one ends in null.
      xml_object = xml_object.get$Parent();
      if ( (xnm != null) &&
           (xnm != this) ) {

        // check the parent
        return xnm.getNamespace(value, xml_object);
      }
    }

    // default results in a null object
    return null;
  }
}
