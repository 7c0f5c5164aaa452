/*
 * Pairs a display name with a URL: the constructor stores both references as given, nulls
 * included, and the two getters return them unchanged.
 */
package edu.jhu.pha.ivoa;

import java.net.URL;

/**
 * Utility class for conveniently encapsulating name-URL pairs.
 */
public class NameURLPair
{
    protected String _name;
    protected URL _url;
    /**
     * Constructor
     */
    public NameURLPair(String name, URL url) {
        _name = name;
        _url = url;
    }
    public String getName() { return _name; }
    public URL    getURL()  { return _url; }
    public static String revision() { return "$Revision: 1.2 $"; }
    
}
