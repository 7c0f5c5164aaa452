/*
 * Builds a DOCTYPE declaration with a SYSTEM identifier from a root element name and an
 * identifier, both of which can be changed after construction.
 */
package com.velvevan.xml;

//---------------------------------------------------------------------------
/**
 *  XmlDoctype
 *
 *  Always assume use of SYSTEM
 **/
//---------------------------------------------------------------------------
public class XmlDoctype
{



protected String _name        = null;
protected String _identifier  = null;



public XmlDoctype(String name, String identifier)
{
    _name = name; _identifier = identifier;
}



public String getName()
{
    return(_name);
}

public void setName(String name)
{
    _name = name;
}


public String getIdentifier()
{
    return(_identifier);
}

public void setIdentifier(String identifier)
{
    _identifier = identifier;
}



public String getDoctype()
{
    // If either part is missing, the result is null rather than a partial declaration.
    if ( (_name == null) || (_identifier == null))
        return(null);

    // For example, name "root" and identifier "root.dtd" give <!DOCTYPE root SYSTEM "root.dtd">,
    // with the identifier quoted exactly as given.
    return("<!DOCTYPE " + _name + " SYSTEM \"" + _identifier + "\">");
}



}  /*  end of class XmlDoctype  */
