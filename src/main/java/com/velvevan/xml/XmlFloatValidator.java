/*
 * Checks a float or double against optional inclusive or exclusive bounds and digit limits,
 * returning the first violation as an XmlValidationError, or null when the value passes. Every
 * public entry point funnels into the private validate(double, boolean, String). The
 * wrapper-object overloads first turn a stored parse failure into a format error. The Hashtable
 * overloads first return any error already recorded under this property name.
 */
package com.velvevan.xml;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * User-defined schema type validator for XML float and double primitive types.
 */
public class XmlFloatValidator extends XmlNumericValidator {

/**
 * Values for the minimum and maximum option arguments; any other value, such as the field default
 * 0, leaves that bound unchecked.
 */
private static final int INCLUSIVE = 1;
private static final int EXCLUSIVE = 2;

public XmlFloatValidator(String property_name, String tag_name,
                         String format_type_name,
                         double minimum, int minimum_option,
                         double maximum, int maximum_option,
                         int total_digits, int fraction_digits) {
  super(property_name,tag_name,format_type_name,-1,-1);
  _total_digits=total_digits;
  _fraction_digits=fraction_digits;
  _min_value=minimum;
  _min_flag=minimum_option;
  _max_value=maximum;
  _max_flag=maximum_option;
}

public XmlFloatValidator(String property_name, String tag_name,
                         String format_type_name,
                         float minimum, int minimum_option,
                         float maximum, int maximum_option,
                         int total_digits, int fraction_digits) {
  super(property_name,tag_name,format_type_name,-1,-1);
  _total_digits=total_digits;
  _fraction_digits=fraction_digits;
  // Float bounds widen to double exactly, so comparisons behave as they do with the double
  // constructor.
  _min_value=minimum;
  _min_flag=minimum_option;
  _max_value=maximum;
  _max_flag=maximum_option;
}

public XmlValidationError validate(double val, boolean has_data,
                                   Hashtable errors) {
  if (errors != null) {
    XmlValidationError err=(XmlValidationError) errors.get(getPropertyName());
    if (err != null) return err;
  }
  return validate(val, has_data);
}

public XmlValidationError validate(float val, boolean has_data,
                                   Hashtable errors) {
  if (errors != null) {
    XmlValidationError err=(XmlValidationError) errors.get(getPropertyName());
    if (err != null) return err;
  }
  return validate(val, has_data);
}


public XmlValidationError validate(XmlDouble val) {
  if (! val.isValid())
    return XmlValidationError.createFormatError(val.getInvalidValue(),getPropertyName(),getNodeType(),getNodeName());
  else
    return validate(val.getValue(),val.hasData());
}

public XmlValidationError validate(XmlFloat val) {
  if (! val.isValid())
    return XmlValidationError.createFormatError(val.getInvalidValue(),getPropertyName(),getNodeType(),getNodeName());
  else
    return validate(val.getValue(),val.hasData());
}

/**
 * Digits come from Float.toString, not from the widened double: 0.1f widens to 0.10000000149011612
 * but is checked as "0.1", one fraction digit.
 */
public XmlValidationError validate(float value, boolean has_data) {
  return validate((double) value,has_data,Float.toString(value));
}

public XmlValidationError validate(double value, boolean has_data) {
  return validate(value,has_data,Double.toString(value));
}

/**
 * Checks run minimum, then maximum, then digits, returning at the first failure; with an exclusive
 * minimum of 0, a value of 0 fails as MinExclusive. The digit text is normalised first, so "100.0"
 * becomes "100" and "1.0E10" becomes "10000000000". A fraction limit of 0 still applies, because
 * the test is fraction_digits > -1.
 */
private XmlValidationError validate(double value, boolean has_data, String digits) {
  // A non-null result from the inherited presence check wins; after that, a missing value passes
  // without any bound checks.
  XmlValidationError err=validate(has_data);
  if (err !=null)
    return err;
  else if (! has_data)
    return null;
  else if(_min_flag==INCLUSIVE && value<_min_value)
    return XmlValidationError.createMinInclusiveError(
             new Double(value),new Double(_min_value),
             getPropertyName(),getNodeType(),getNodeName());
  else if(_min_flag==EXCLUSIVE && value<=_min_value)
    return XmlValidationError.createMinExclusiveError(
             new Double(value),new Double(_min_value),
             getPropertyName(),getNodeType(),getNodeName());
  else if(_max_flag==INCLUSIVE && value>_max_value)
    return XmlValidationError.createMaxInclusiveError(
             new Double(value),new Double(_max_value),
             getPropertyName(),getNodeType(),getNodeName());
  else if(_max_flag==EXCLUSIVE && value>=_max_value)
    return XmlValidationError.createMaxExclusiveError(
             new Double(value),new Double(_max_value),
             getPropertyName(),getNodeType(),getNodeName());
  else if (_total_digits>0 || _fraction_digits>-1)
    return validateDigits(new BigDecimal(digits).stripTrailingZeros().toPlainString(),
                          _total_digits,_fraction_digits);
  else
    return null;
}

/**
 * Anything other than XmlDouble or XmlFloat, null included, is a format error quoting its toString
 * text or "null".
 */
protected XmlValidationError validateNumber(Object obj) {
  if (obj instanceof XmlDouble)
    return validate((XmlDouble) obj);
  else if (obj instanceof XmlFloat)
    return validate((XmlFloat) obj);
  else {
    String invalid_value;
    if (obj==null) invalid_value="null"; else invalid_value=obj.toString();
    return XmlValidationError.createFormatError(
             invalid_value,getPropertyName(),getNodeType(),getNodeName());
  }
}

protected double _min_value;
protected int _min_flag=0;
protected double _max_value;
protected int _max_flag=0;

} // end class
