/*
 * Checks string values, or lists of them, against occurrence bounds held by the superclass and
 * optional length limits. Single values first go through the superclass presence check, then the
 * length check. Lists are checked for count first, then element by element, and checking stops at
 * the first error returned.
 */
package com.velvevan.xml;

public class XmlStringValidator extends XmlValidator {

	protected int _min_length = -1;
	protected int _max_length = -1;

	public XmlStringValidator(String propertyName, String nodeType, String nodeName, 
							int minLength, int maxLength, int minOccurs, int maxOccurs)
	{
		super(propertyName, nodeType, nodeName, minOccurs, maxOccurs);
		_min_length = minLength;
		_max_length = maxLength;
	}
	
	public XmlValidationError validate(XmlString value)
	{
		return validate(value.toString(), value.hasData());
	}
	
	public XmlValidationError validate(String value)
	{
		return validate(value, value == null ? false : true);
	}
	
	public XmlValidationError validate(String value, boolean hasData)
	{
		XmlValidationError ret = validate(hasData);
		if (ret != null) return ret;
		// Once the presence check has passed, an absent value is accepted without any length
		// check.
		if (hasData == false) return null; // we are not required for sure if bounds got to zero
		
		int len = value.length();
		
		// A minimum of zero or more is enforced, but a maximum is enforced only when it is above
		// zero. With min 2 and max 5, "abcdef" (length 6) gives a too-long error.
		if (_min_length >= 0 && len < _min_length) {
			return XmlValidationError.createTooShortError(value, _min_length, 
									getPropertyName(), getNodeType(), getNodeName());
		}
		else if (_max_length > 0 && len > _max_length) {
			return XmlValidationError.createTooLongError(value, _max_length, 
								getPropertyName(), getNodeType(), getNodeName());
		}
									
		return null;
	}
	
	public XmlValidationError validate(java.util.Vector v)
	{
		int sz = (v == null ? 0 : v.size());
		XmlValidationError ret = validateBounds(sz);

		if (ret != null) return ret;

		for (int i=0;i < sz;i++) {
			Object o = v.elementAt(i);
			ret = validateObject(o);
			if (ret != null) return ret;
		}
		return null;
	}
	
	public XmlValidationError validate(java.util.List v)
	{
		int sz = (v == null ? 0 : v.size());
		XmlValidationError ret = validateBounds(sz);

		if (ret != null) return ret;

		for (int i=0;i < sz;i++) {
			Object o = v.get(i);
			ret = validateObject(o);
			if (ret != null) return ret;
		}
		return null;
	}
	
	/**
	 * Anything other than a String or XmlString, including null, yields a format error.
	 */
	protected XmlValidationError validateObject(Object o)
	{
		if (o instanceof String) {
			return validate((String)o);
		}
		else if (o instanceof XmlString) {
			return validate((XmlString)o);
		}
		
		return XmlValidationError.createFormatError(
					(o == null ? "null" : o.toString()),
		 			getPropertyName(), getNodeType(), getNodeName());
	}
}
