/*
 * Holds one attribute's local name, value and namespace, and joins the namespace prefix to the
 * name when a qualified name is needed. The constructors that take a namespace object put
 * XmlNamespace.NONE in place of none or null, so the prefix and URI getters can read the namespace
 * field directly. The prefix/URL constructor stores whatever XmlNamespace.getNamespace returns.
 */
package com.velvevan.xml;

//---------------------------------------------------------------------------
/**
 *  XmlAttribute
 **/
//---------------------------------------------------------------------------
public class XmlAttribute
{


protected String _name = null;
protected String _value = null;
protected XmlNamespace _namespace = null;


public XmlAttribute(String name, String value)
{
    _name = name;
    _value = value;
    _namespace = XmlNamespace.NONE;
}

public XmlAttribute(String name, XmlNamespace namespace, String value)
{
    _name = name;
    _value = value;
    if (namespace == null)
        _namespace = XmlNamespace.NONE;
    else
        _namespace = namespace;
}

public XmlAttribute(String name, String prefix, String namespace_url,
        String value)
{
    _name = name;
    _value = value;
    _namespace = XmlNamespace.getNamespace(prefix, namespace_url);
}



public String getName()
{
    return(_name);
}

public void setName(String name)
{
    _name = name;
}



public String getQName()
{
     // An empty prefix gives the bare name; otherwise prefix "p" and name "id" give "p:id".
     if (_namespace.getPrefix().length() == 0)
        return(_name);
    return(_namespace.getPrefix() + ":" + _name);
}



public XmlNamespace getNamespace()
{
    return(_namespace);
}

public String getNamespacePrefix()
{
    return (_namespace.getPrefix());
}


public String getNamespaceUri()
{
    return (_namespace.getUri());
}



public String getValue()
{
    return(_value);
}

public void setValue(String value)
{
    _value = value;
}



}  /*  end of class XmlAttribute  */
