package com.velvevan.xml;

import java.io.OutputStream;

/**
 * Interface with methods that must be implemented for objects
 *  that the marshaller can handle.
 */
public interface XmlObject
{
  /*********
   * ACCESS METHODS
   */
  public String getXmlTagName();

  /**
   * The namespace manager walks these parent links to resolve prefixes; a null parent ends the
   * walk.
   */
  public XmlObject get$Parent();
  public void set$Parent(XmlObject parent);

  /**
   * May return null, in which case prefix lookup moves on to the parent.
   */
  public XmlNamespaceManager get$NamespaceManager();

  /*********
   * VALIDATION
   */
  public boolean isValid();

  /*********
   * MARSHALLING
   */
  public void fromXml(XmlElement input);
  public void toXml(OutputStream output);

  /**
   * If preferred, the object may provide its own marshalling code.
   */
  public void marshal(XmlOutputStream output);
  public void marshal(OutputStream output);


  /*****************
   * UNMARSHALLING
   */
  public void unmarshal(XmlElement element) throws Exception;
  public void toXml(OutputStream output, boolean embed_files);
  public void toXml(OutputStream output, String indent, boolean embed_files);
}
