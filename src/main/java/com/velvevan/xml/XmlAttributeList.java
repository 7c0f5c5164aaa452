package com.velvevan.xml;

import com.velvevan.util.DateUtilities;

import java.util.Date;
import java.util.Vector;

//---------------------------------------------------------------------------
/**
 *  XmlAttributeList
 *
 *  A list of XmlAttribute objects.
 *
 *  Requires: java.util.Vector
 **/
//---------------------------------------------------------------------------
public class XmlAttributeList
    implements Cloneable
{

protected Vector _attrs = new Vector();


public XmlAttributeList()
{
}



public XmlAttributeList(XmlNamespaceManager mgr)
{
    if (mgr == null)
        return;

    int len = mgr.getNumNamespaces();

    if (len == 0)
        return;

    for (int i = 0; i < len; i++)
        add(mgr.getNamespaceAt(i).toAttribute());
}



public Object clone()
{
    XmlAttributeList c = new XmlAttributeList();
    c._attrs = (Vector)_attrs.clone();
    return(c);
}



/**
 *  getLength
 *
 *  Returns number of attributes in the list
 **/
public int getLength()
{
    return(_attrs.size());
}



/**
 *  add
 *
 *  Adds attribute to the collection
 **/
public void add(XmlAttribute attr)
{
    if (attr != null)
        _attrs.addElement(attr);
}


/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a string with "name" and "value"
 */
public void add(String name, String value)
{
    if (name == null)
        return;

    XmlAttribute attr = new XmlAttribute(name, value);
    _attrs.addElement(attr);
}


/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a string with "name", namespace and "value"
 */
public void add(String name, XmlNamespace ns, String value)
{
    if (name == null)
        return;

    XmlAttribute attr = new XmlAttribute(name, ns, value);
    _attrs.addElement(attr);
}


/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a string with "name", namespace prefix, namespace url
 *  and "value"
 */
public void add(String name, String ns_prefix, String ns_url, String value)
{
    if (name == null)
        return;

    XmlAttribute attr = new XmlAttribute(name, ns_prefix, ns_url, value);
    _attrs.addElement(attr);
}



/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, String value, boolean include)
{
    if (include)
        add(name, value);
}

/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, Date date, int out_format, boolean include)
{
    if (include)
        add(name, date, out_format);
}

/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, int value, boolean include)
{
    if (include)
        add(name, value);
}

/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, long value, boolean include)
{
    if (include)
        add(name, value);
}

/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, float value, boolean include)
{
    if (include)
        add(name, value);
}

/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, double value, boolean include)
{
    if (include)
        add(name, value);
}

/**
 *  add
 *
 *  add attribute iff 'include' is true
 **/
public void add(String name, boolean value, boolean include)
{
    if (include)
        add(name, value);
}



/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a number
 **/
public void add(String name, int value)
{
    add(name, Integer.toString(value));
}

/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a number
 **/
public void add(String name, long value)
{
    add(name, Long.toString(value));
}

/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a number
 **/
public void add(String name, float value)
{
    add(name, Float.toString(value));
}

/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a number
 **/
public void add(String name, double value)
{
    add(name, Double.toString(value));
}

/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from a boolean
 **/
public void add(String name, boolean value)
{
    add(name, (new Boolean(value)).toString());
}



/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from date
 **/
public void add(String name, Date date)
{
    add(name, DateUtilities.getFormattedDate(date));
}

/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from date with out format
 **/
public void add(String name, Date date, int out_format)
{
    add(name, DateUtilities.getFormattedDate(date, out_format));
}


/**
 *  add
 *
 *  A convenience function which allows adding attributes
 *  directly from an Object if the value is not null.
 **/
public void add(String name, Object value)
{
    // A null value means the attribute is simply not added.
    //
    if (value == null)
        return;
    add(name, value.toString());
}



/**
 *  replace
 *
 *  If attribute exists, it is replaced.  Otherwise it is added.
 **/
public void replace(String name, String value)
{
    XmlAttribute attr = findAttribute(name);
    if (attr != null)
        attr.setValue(value);
    else
        add(name, value);
}



/**
 *  remove
 *
 *  Removes attribute from the list.
 **/
public void remove(String name)
{
    int ix = indexOf(name);
    if (ix >= 0)
        _attrs.removeElementAt(ix);
}



/**
 *  clear
 *
 *  Removes all attributes from the list.
 **/
public void clear()
{
    _attrs.removeAllElements();
}



/**
 *  getAttributeAt
 *
 *  Returns XmlAttribute in position 'ix'
 *
 *  @throws: IndexOutOfBoundsException
 **/
public XmlAttribute getAttributeAt(int ix)
    throws IndexOutOfBoundsException
{
    return((XmlAttribute)_attrs.elementAt(ix));
}



/**
 *  indexOf
 *
 *  Returns the index of the attribute with 'name'.
 *  Returns -1 if not found.
 **/
public int indexOf(String name)
{
    int len = _attrs.size();

    for (int i = 0; i < len; i++)
    {
        if (name.equals(getAttributeAt(i).getName()))
            return(i);
    }

    return(-1);
}



public XmlAttribute findAttribute(String q_name)
{
    int len = _attrs.size();

    for (int i = 0; i < len; i++)
    {
        XmlAttribute attr = getAttributeAt(i);
        if (q_name.equals(attr.getQName()))
            return(attr);
    }
    return(null);
}



public XmlAttribute findAttribute(String name, XmlNamespace namespace)
{
    if (namespace == null)
        namespace = XmlNamespace.NONE;

    int len = _attrs.size();
    
    for (int i = 0; i < len; i++)
    {
        XmlAttribute attr = getAttributeAt(i);
        if ( name.equals(attr.getName()) &&
             namespace.equals(attr.getNamespace()) )
            return(attr);
    }
    return(null);
}




/**
 *  getName
 *
 *  Returns name of attribute in position ix
 *
 *  returns null if 'ix' is invalid
 **/
public String getName(int ix)
{
    try    { return(getAttributeAt(ix).getName()); }
    catch (IndexOutOfBoundsException e) {}

    return(null);
}



/**
 *  getValue
 *
 *  Returns value of attribute in position ix
 *
 *  returns null if 'ix' is invalid
 **/
public String getValue(int ix)
{
    try    { return(getAttributeAt(ix).getValue()); }
    catch (NullPointerException e)      {}   // value not set
    catch (IndexOutOfBoundsException e) {}   // ix not valid

    return(null);
}



/**
 *  getValue
 *
 *  Returns the value for the given name.
 *  'name' must be an exact match of QName
 *
 *
 *  returns null if 'name' is not found
 **/
public String getValue(String name)
{
    XmlAttribute attr = findAttribute(name);
    if (attr == null)
        return(null);

    return(attr.getValue());
}

public String getValue(String name, XmlNamespace namespace)
{
    XmlAttribute attr = findAttribute(name, namespace);
    if (attr == null)
        return(null);

    return(attr.getValue());
}


}  /*  end of class XmlAttributeList  */
