/*
 * Builds validation-error records that say why an XML value failed a schema-style check. Every
 * factory goes through createValidationError. Most of them format one of the message patterns with
 * MessageFormat, passing the property name, node type and node name as the first three arguments.
 * They then record an error id and the offending value or limit. Fields a factory does not set
 * keep their -1 or null defaults. A locator can be attached afterwards with setLocator, and
 * toString appends it. The two add helpers collect errors into a caller's Vector or Hashtable.
 */
package com.velvevan.xml;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

/** A validation error.
 */
public class XmlValidationError
{
  /**
   * In every pattern, {0} is the property name, {1} the node type and {2} the node name. {3} and
   * {4} are the data or the limit, depending on the factory. Integer and Number arguments are
   * formatted by MessageFormat with locale grouping, so a limit of 1000 reads "1,000" under an
   * English locale.
   */
  public static final String REQUIRED_MSG="{0} ({1}:{2}) is required";
  public static final String BAD_FORMAT_MSG="{0} ({1}:{2}) \"{3}\" bad data format";
  public static final String TOO_SHORT_MSG="{0} ({1}:{2}) less than the minimum length of {3} characters";
  public static final String TOO_LONG_MSG="{0} ({1}:{2}) exceeds the maximum length of {3} characters";
  public static final String MIN_ERROR_MSG          ="{0} ({1}:{2}) {3} must be >= {4}";
  public static final String MAX_ERROR_MSG          ="{0} ({1}:{2}) {3} must be <= {4}";
  public static final String MIN_EXCLUSIVE_MSG      ="{0} ({1}:{2}) {3} must be > {4}";
  public static final String MAX_EXCLUSIVE_MSG      ="{0} ({1}:{2}) {3} must be < {4}";
  public static final String MIN_INCLUSIVE_MSG      ="{0} ({1}:{2}) {3} must be >= {4}";
  public static final String MAX_INCLUSIVE_MSG      ="{0} ({1}:{2}) {3} must be <= {4}";
  public static final String BAD_ENUM_MSG           ="{0} ({1}:{2}) \"{3}\" is not a valid enumeration value";
  /**
   * This pattern shows the node type after "unexpected" and the node name in quotes, with no
   * parenthesised pair.
   */
  public static final String UNEXPECTED_XML_MSG     ="{0} unexpected {1} \"{2}\"";
  public static final String MIN_OCCURS_MSG  ="{0} ({1}:{2}) occurs < {3} times";
  public static final String MAX_OCCURS_MSG  ="{0} ({1}:{2}) occurs > {3} times";
  public static final String TOTAL_DIGITS_MSG  ="{0} ({1}:{2}) {3} total digits > {4}";
  public static final String FRACTION_DIGITS_MSG  ="{0} ({1}:{2}) {3} fraction digits > {4}";

  /**
   * Error ids returned by getErrorId.
   */
  public static final int REQUIRED=1;
  public static final int BAD_FORMAT=2;
  public static final int TOO_SHORT=3;
  public static final int TOO_LONG=4;
  public static final int MIN_ERROR=5;
  public static final int MAX_ERROR=6;
  public static final int BAD_ENUM=7;
  public static final int UNEXPECTED_XML=8;
  public static final int MIN_EXCLUSIVE=9;
  public static final int MAX_EXCLUSIVE=10;
  /**
   * The inclusive ids alias MIN_ERROR and MAX_ERROR, so an inclusive error cannot be told apart
   * from a plain min or max error by id. The exclusive bounds have ids of their own.
   */
  public static final int MIN_INCLUSIVE=MIN_ERROR;
  public static final int MAX_INCLUSIVE=MAX_ERROR;
  public static final int MIN_OCCURS=11;
  public static final int MAX_OCCURS=12;
  public static final int TOTAL_DIGITS=13;
  public static final int FRACTION_DIGITS=14;

  /**
   * Stays null until setLocator is called; toString leaves out the position while it is null.
   */
  protected XmlLocator _locator=null;

  /**
   * 0 means no id, which is what an error built directly with createValidationError keeps.
   */
  protected int _error_id=0;
  protected Object _value=null;
  protected String _property_name=null;
  protected String _node_type=null;
  protected String _node_name=null;
  /**
   * -1 and null mean the facet does not apply to this kind of error; only the matching factory
   * fills each one in.
   */
  protected int _min_len=-1;
  protected int _max_len=-1;
  protected int _occurs=-1;
  protected int _min_occurs=-1;
  protected int _max_occurs=-1;
  protected Number _min_value=null;
  protected Number _max_value=null;
  protected int _fraction_digits=-1;
  protected int _total_digits=-1;

  /**
   * Formatted once when the error is created. Changing fields later does not update the text.
   */
  protected String _msg=null;

  /**
   * Base factory. It stores the message as given, without formatting, and leaves the error id at 0
   * for the caller to set.
   */
  public static XmlValidationError createValidationError(String property_name,String node_type,String node_name,String message)
  {
    XmlValidationError e=new XmlValidationError();
    e._property_name=property_name;
    e._node_type=node_type;
    e._node_name=node_name;
    e._msg=message;
    return e;
  }

  //create an error for data that should be present but is not
  public static XmlValidationError createMissingDataError(String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(REQUIRED_MSG).format(args));
    e._error_id=REQUIRED;
    return e;
  }

  /**
   * Returns null when occurs is within bounds, so callers must check for null. The lower bound is
   * tested first. Example: occurs=0, min=1 gives MIN_OCCURS; occurs=5, min=0, max=3 gives
   * MAX_OCCURS; occurs=5, min=0, max=0 gives null.
   */
  public static XmlValidationError createOccursError(String property_name,String node_type,String node_name,int occurs,int min_occurs,int max_occurs)
  {
    XmlValidationError e=null;
    Object[] args=null;
    if(occurs<min_occurs)
    {
      args=new Object[]{property_name,node_type,node_name,new Integer(min_occurs)};
      e=createValidationError(property_name,node_type,node_name,new MessageFormat(MIN_OCCURS_MSG).format(args));
      e._error_id=MIN_OCCURS;
    }else
    {
      // A max of zero or less means no upper limit, so e is still null here and no error is
      // produced.
      if(max_occurs<=0) return e; //if there is no max occurs...bail out
      if(occurs>max_occurs)
      {
        args=new Object[]{property_name,node_type,node_name,new Integer(max_occurs)};
        e=createValidationError(property_name,node_type,node_name,new MessageFormat(MAX_OCCURS_MSG).format(args));
        e._error_id=MAX_OCCURS;
      }
    }
    // The counts are recorded only when an error was actually built.
    if(e==null) return e;
    e._occurs=occurs;
    e._min_occurs=min_occurs;
    e._max_occurs=max_occurs;
    return e;
  }

  public static XmlValidationError createUnexpectedXmlError(String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(UNEXPECTED_XML_MSG).format(args));
    e._error_id=UNEXPECTED_XML;
    return e;
  }
  
  /**
   * Appends one unexpected-child error and returns the Vector the caller must keep, because a new
   * one is created when errors is null. The property name is the parent's simple class name, for
   * example "a.b.Order" becomes "Order". The node name is the parent tag, a slash and the child
   * name. The position comes from the child's locator.
   */
  public static Vector addUnexpectedXmlError(XmlObject parent,Vector errors,XmlElement child)
  {
    if(errors==null) errors=new Vector();
    String field_name=parent.getClass().getName();
    // Strips the package prefix. A name with no dot is kept whole.
    int i=field_name.lastIndexOf('.');
    if(i!=-1) field_name=field_name.substring(i+1);
    XmlValidationError e=XmlValidationError.createUnexpectedXmlError(field_name,"element",parent.getXmlTagName()+"/"+child.getName());
    e.setLocator(child.getLocator());
    errors.addElement(e);
    return errors;
  }

  //create an error for data that is present but has a bad format
  public static XmlValidationError createFormatError(String data,String property_name,String node_type,String node_name)
  {
    // The raw data is shown quoted as {3} and is also kept as the value.
    Object[] args={property_name,node_type,node_name,data};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(BAD_FORMAT_MSG).format(args));
    e._value=data;
    e._error_id=BAD_FORMAT;
    return e;
  }

  //create an error for data with a length that is less than the minLength facet
  public static XmlValidationError createTooShortError(String data,int min_len,String property_name,String node_type,String node_name)
  {
    // min_len is boxed so it prints as a number in {3}. The offending string is kept only in
    // _value and is not put in the message.
    Object[] args={property_name,node_type,node_name,new Integer(min_len)};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(TOO_SHORT_MSG).format(args));
    e._value=data;
    e._min_len=min_len;
    e._error_id=TOO_SHORT;
    return e;
  }

  //create an error for data with a length that is more than the maxLength facet
  public static XmlValidationError createTooLongError(String data,int max_len,String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name,new Integer(max_len)};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(TOO_LONG_MSG).format(args));
    e._value=data;
    e._max_len=max_len;
    e._error_id=TOO_LONG;
    return e;
  }

  //create an error for data with a value that is less than the minimum value
  public static XmlValidationError createMinValueError(Number data,Number min_value,String property_name,String node_type,String node_name)
  {
    // Both data and limit are Numbers, so the message renders them with MessageFormat's number
    // formatting.
    Object[] args={property_name,node_type,node_name,data,min_value};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(MIN_ERROR_MSG).format(args));
    e._value=data;
    e._min_value=min_value;
    e._error_id=MIN_ERROR;
    return e;
  }
  
  /**
   * Delegates, so the result carries MIN_ERROR and MIN_ERROR_MSG, whose text is the same as
   * MIN_INCLUSIVE_MSG.
   */
  public static XmlValidationError createMinInclusiveError(Number data,Number min_value,String property_name,String node_type,String node_name)
  {
    return createMinValueError(data,min_value,property_name,node_type,node_name);
  }
  
  public static XmlValidationError createMinExclusiveError(Number data,Number min_value,String property_name,String node_type,String node_name)
  {
    // The strict bound uses its own ">" message and the MIN_EXCLUSIVE id.
    Object[] args={property_name,node_type,node_name,data,min_value};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(MIN_EXCLUSIVE_MSG).format(args));
    e._value=data;
    e._min_value=min_value;
    e._error_id=MIN_EXCLUSIVE;
    return e;
  }
  
  //create an error for data with a value that is more than the maximum value
  public static XmlValidationError createMaxValueError(Number data,Number max_value,String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name,data,max_value};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(MAX_ERROR_MSG).format(args));
    e._value=data;
    e._max_value=max_value;
    e._error_id=MAX_ERROR;
    return e;
  }
  
  /**
   * Delegates, giving MAX_ERROR and its "<=" message.
   */
  public static XmlValidationError createMaxInclusiveError(Number data,Number max_value,String property_name,String node_type,String node_name)
  {
    return createMaxValueError(data,max_value,property_name,node_type,node_name);
  }
  
  /**
   * The strict upper bound uses its own "<" message and the MAX_EXCLUSIVE id.
   */
  public static XmlValidationError createMaxExclusiveError(Number data,Number max_value,String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name,data,max_value};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(MAX_EXCLUSIVE_MSG).format(args));
    e._value=data;
    e._max_value=max_value;
    e._error_id=MAX_EXCLUSIVE;
    return e;
  }
  
  //create an error for data that is not a valid enumeration
  public static XmlValidationError createBadEnumError(String data,String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name,data};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(BAD_ENUM_MSG).format(args));
    e._value=data;
    e._error_id=BAD_ENUM;
    return e;
  }

  /**
   * Keyed by property name, so a later format error for the same property replaces the earlier
   * one. The validator's Hashtable overloads look errors up by that same key.
   */
  public static void addValidityFormatError(Hashtable errors,String property_name,String node_type,String node_name,String value)
  {
    errors.put(property_name,createFormatError(value,property_name,node_type,node_name));
  }

  //create an error for data with totalDigits violation
  public static XmlValidationError createTotalDigitsError(String data,int total_digits,String property_name,String node_type,String node_name)
  {
    // data stays a String, so it prints verbatim. Only the digit limit goes through number
    // formatting.
    Object[] args={property_name,node_type,node_name,data,new Integer(total_digits)};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(TOTAL_DIGITS_MSG).format(args));
    e._value=data;
    e._total_digits=total_digits;
    e._error_id=TOTAL_DIGITS;
    return e;
  }

  //create an error for data with fractionDigits violation
  public static XmlValidationError createFractionDigitsError(String data,int fraction_digits,String property_name,String node_type,String node_name)
  {
    Object[] args={property_name,node_type,node_name,data,new Integer(fraction_digits)};
    XmlValidationError e=createValidationError(property_name,node_type,node_name,new MessageFormat(FRACTION_DIGITS_MSG).format(args));
    e._value=data;
    e._fraction_digits=fraction_digits;
    e._error_id=FRACTION_DIGITS;
    return e;
  }

  /**
   * Example output: "Qty (element:qty) is required", followed by " [" + locator text + "]" once a
   * locator is set.
   */
  public String toString()
  {
    if(_locator==null) return _msg;
    return _msg+" ["+_locator.toString()+"]";
  }

  /**
   * The facet getters return -1 or null when the error kind does not use that field.
   */
  public String getErrorMessage(){return _msg;}
  public int getErrorId(){return _error_id;}
  public int getMinLength(){return _min_len;}
  public int getMaxLength(){return _max_len;}
  public String getPropertyName(){return _property_name;}
  public Object getValue(){return _value;}
  public String getNodeName(){return _node_name;}
  public String getNodeType(){return _node_type;}
  public Number getMinValue(){return _min_value;}
  public Number getMaxValue(){return _max_value;}
  public int getMinOccurs(){return _min_occurs;}
  public int getMaxOccurs(){return _max_occurs;}
  public int getOccurs(){return _occurs;}
  public XmlLocator getLocator(){return _locator;}
  public void setLocator(XmlLocator locator){_locator=locator;}
  public int getTotalDigits(){return _total_digits;}
  public int getFractionDigits(){return _fraction_digits;}
}
