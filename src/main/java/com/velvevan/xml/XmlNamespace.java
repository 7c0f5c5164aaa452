package com.velvevan.xml;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Wraps the namespace URI of a given XML schema. This is one object in
 *  the set of classes that help implement namespace support.
 */
public final class XmlNamespace implements Serializable
{
  /*********
   * CONSTANTS
   */
  public static final XmlNamespace NONE = new XmlNamespace("", "");

  public static final XmlNamespace XML_NAMESPACE =
    new XmlNamespace("xml", "http://www.w3.org/XML/1998/namespace");

  /**
   * One map goes from URI to the cached namespace and the other from prefix to URI. Each URI holds
   * only one cached namespace.
   */
  private static Hashtable _uri_namespace_map = new Hashtable();
  private static Hashtable _prefix_uri_map = new Hashtable();

  static {
    // default "no namespace"
    _uri_namespace_map.put(NONE.getUri(), NONE);
    _prefix_uri_map.put(NONE.getPrefix(), NONE.getUri());

    // Xml namespace
    _uri_namespace_map.put(XML_NAMESPACE.getUri(), XML_NAMESPACE);
    _prefix_uri_map.put(XML_NAMESPACE.getPrefix(), XML_NAMESPACE.getUri());
  }

  /**
   * Gets the singleton namespace for the URI specified. If one was
   *  not found, it creates, caches and returns a new one.
   */
  public static XmlNamespace getNamespace(String prefix, String uri)
  {
    // A null or blank-padded prefix or URI is normalised, so " " and null both become "".
    if (prefix == null)
      prefix = "";
    else
      prefix = prefix.trim();

    if (uri == null)
      uri = "";
    else
      uri = uri.trim();

    // check for "xml" namespace
    if (prefix.equals(XML_NAMESPACE.getPrefix()))
      return XML_NAMESPACE;

    // prefixes cannot be bound to empty URIs
    if ((prefix.length() > 0) && (uri.length() == 0))
      throw new IllegalArgumentException("Namespace URIs cannot be null or empty");

    // reuse a cached namespace with the same URI and prefix
    XmlNamespace namespace = getNamespaceForUri(uri);
    // A cached namespace is reused only if both URI and prefix match. After ("a","u") then
    // ("b","u"), getNamespaceForUri("u") returns the "b" instance.
    if ( (namespace != null) &&
         (prefix.equals(namespace.getPrefix())) )
      return namespace;

    // create new namespace
    namespace = new XmlNamespace(prefix, uri);
    _prefix_uri_map.put(prefix, uri);
    _uri_namespace_map.put(uri, namespace);

    return namespace;
  }

  public static XmlNamespace getNamespace(String uri)
  {
    return getNamespace("", uri);
  }

  public static XmlNamespace getNamespaceForUri(String uri)
  {
    return (XmlNamespace) _uri_namespace_map.get(uri);
  }

  public static XmlNamespace getNamespaceForPrefix(String prefix)
  {
    String uri = (String) _prefix_uri_map.get(prefix);
    if (uri == null)
      return null;

    return getNamespaceForUri(uri);
  }

  /*********
   * DATA
   */
  private String _prefix = null;
  private String _uri = null;

  /*********
   * CONSTRUCTION
   */
  private XmlNamespace(String prefix, String uri)
  {
    _prefix = prefix;
    _uri = uri;
  }

  /*********
   * ACCESS
   */
  public String getPrefix() { return _prefix; }
  public String getUri() { return _uri; }

  /**
   * Compares based on the namespace URIs.
   */
  public boolean equals(Object object)
  {
    // Equality compares URIs only and ignores the prefix. A String URI also matches, and null
    // matches a namespace with an empty URI.
    if ( (object == null) ||
         (object instanceof XmlNamespace) ||
         (object instanceof String) ) {

      // this (self) object should never be null...
      if (_uri == null)
        return ((object == null) ? true : false);

      // empty objects should be matched for null value
      if (object == null)
        return ((_uri.length() == 0) ? true : false);

      // compare URIs
      if (object instanceof XmlNamespace)
        return ((XmlNamespace) object)._uri.equals(_uri);

      return _uri.equals(object);
    }

    return false;
  }

  public String toString()
  {
    // An empty prefix renders as a default declaration, xmlns="u"; otherwise the form is
    // xmlns:p="u".
    if (_prefix.length() < 1)
      return ("xmlns=\"" + _uri + "\"");

    return ("xmlns:" + _prefix + "=\"" + _uri + "\"");
  }

  /**
   * Create an XmlAttribute object to represent this namespace.
   */
  public XmlAttribute toAttribute()
  {
    if (_prefix.length() < 1)
      return new XmlAttribute("xmlns", _uri);

    return new XmlAttribute("xmlns:" + _prefix, _uri);
  }

  public int hashCode()
  {
    return _uri.hashCode();
  }
}
