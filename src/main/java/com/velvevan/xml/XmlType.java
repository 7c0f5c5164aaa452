package com.velvevan.xml;

public abstract class XmlType implements XmlObject {
	
	protected boolean _is_empty = false;
	protected boolean _is_pcdata = false;
	protected String _name = null;
	protected XmlObject _parent = null;
	
	abstract public boolean hasData();
	abstract public void deleteData();
	abstract public void fromString(String s);
	
	public String getXmlTagName()
	{
		return _name;
	}
	
	public void setXmlTagName(String name)
	{
		_name = name;
	}
	
	/**
	* subclasses define this method to return their namespace, if any. 
	* the default is null, or no namespace
	*/
	public XmlNamespace get$Namespace()
	{
		return null;
	}
	public java.util.Vector get$DeclaredNamespaces()
	{
		return null;
	}
	
	public XmlObject get$Parent()
	{
		return _parent;
	}
	
	public void set$Parent(XmlObject parent)
	{
		_parent = parent;
	}
	
	public XmlNamespaceManager get$NamespaceManager()
	{
		return null;
	}
	
	public boolean isEmptyTag()
	{
		return _is_empty;
	}
	
	public void setEmptyTag(boolean b)
	{
		_is_empty = b;
	}
	
	public boolean isPcdata()
	{
		return _is_pcdata;
	}
	
	public boolean getIsPcdata()
	{
		return _is_pcdata;
	}
	
	public void setIsPcdata(boolean b)
	{
		_is_pcdata = b;
	}
		
	/**
	 * A null element or one without a name is ignored. Otherwise the name must equal this tag name
	 * exactly, so an object whose tag name is null rejects any named element.
	 */
	public void unmarshal(XmlElement e)
			throws Exception
	{
		if (e == null) return;
		String name = e.getName();
		if (name == null) return;
		if (name.equals(getXmlTagName()) == false) {
			throw new Exception("element name mismatch");
		}
		fromString(e.getData());
	}
	
	/**
	 * Any unmarshal exception is discarded, and a mismatched element leaves this object unchanged.
	 */
	public void fromXml(XmlElement e)
	{
		try {
			unmarshal(e);
		}
		catch (Exception ee) {}
	}
	
	public void toXml(java.io.OutputStream stream)
	{
		marshal(stream);
	}
	
	public void toXml(java.io.OutputStream stream, boolean embed_raw_files)
	{
		XmlOutputStream fos = new FormattedOutputStream(stream);
		fos.setEmbedFiles(embed_raw_files);
		marshal(fos);
	}
	
	public void toXml(java.io.OutputStream base, String indent_string, boolean embed_raw_files)
	{
		FormattedOutputStream fos = new FormattedOutputStream(base);
		fos.setIndentString(indent_string);
		fos.setEmbedFiles(embed_raw_files);
		marshal(fos);
	}
		
	public void marshal(java.io.OutputStream stream)
	{
		XmlOutputStream fos = new FormattedOutputStream(stream);
		marshal(fos);
	}
	
	public void marshal(XmlOutputStream stream)
	{
		// With no data nothing is written, not even an empty tag.
		if (hasData() == false) return;	// don't output anything
		// An empty tag ignores the value. In pcdata mode the null name makes the stream write only
		// the text.
		if (_is_empty == true) {
			stream.writeEmptyTag(_name);
		}
		else {
			stream.write(_is_pcdata == true ? null : _name, toString());
		}
	}
	
	public String getInvalidValue()
	{
		return null;
	}
	
	public String birthCertificate()
	{
		return "n/a";
	}
	
	/**
	* returns true if this type is valid in and of itself
	*/
	abstract public boolean isValid();
	
	/**
	* checks that obj is of an acceptable type for a choice.
	*
	* named_classes maps XML tag names to the acceptable class for that tag
	* anonymous_classes are checked if obj has no tag name
	*
	* if both named_classes and anonymous_classes are null, no check is done
	*
	* @throws IllegalArgumentException if no class matches
	*
	* @throws NullPointerException if obj is null
	*/
	static public void checkChoiceType(XmlObject obj, java.util.Hashtable named_classes,
					Class[] anonymous_classes)
					throws IllegalArgumentException, NullPointerException
	{
		if (obj == null)
			throw new NullPointerException();
		
		if (named_classes == null && anonymous_classes == null) {
			return;
		}
		
		String name = obj.getXmlTagName();
		if (name == null) {
			checkAnonymousChoiceType(obj, anonymous_classes);
			return;
		}
		// The tag name must be a key in named_classes, and obj must be an instance of the mapped
		// class.
		Class c = (named_classes == null) ? null : (Class)named_classes.get(name);
		if (c == null) throw new IllegalArgumentException();
		if (c.isInstance(obj) == false) throw new IllegalArgumentException();
	}
	
	/**
	* throws IllegalArgumentException if anonymous_classes is null or none of them matches obj
	*/
	static public void checkAnonymousChoiceType(XmlObject obj, Class[] anonymous_classes)
					throws IllegalArgumentException, NullPointerException
	{
		if (obj == null)
			throw new NullPointerException();
			
		if (anonymous_classes == null) {
			throw new IllegalArgumentException();
		}
		
		for (int i=0, sz = anonymous_classes.length;i < sz;i++) {
			Class c = anonymous_classes[i];
			// The first class obj is an instance of accepts it, so the order does not matter.
			if (c.isInstance(obj)) return;
		}
		throw new IllegalArgumentException();
	}
}
