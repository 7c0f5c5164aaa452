/*
 * Checks integer values of short, int or long width, bare or wrapped in XmlInteger, XmlShort or
 * XmlLong, against optional lower and upper bounds and a total-digit limit. Every entry point
 * widens its value to long and ends in validate(long, boolean). That method runs the inherited
 * presence check, then the four bound checks, then the digit check, and returns the first error
 * found or null. The overloads taking a Hashtable first look up an error stored under the property
 * name and return it in place of any check. validateNumber lets the inherited list checks dispatch
 * on each item's runtime wrapper type.
 */
package com.velvevan.xml;

import java.util.Hashtable;

/**
 * Validates an XmlInteger object or concrete Java type; may also be used
 *  to validate short and long as well as int values, even if they're not
 *  XmlNumeric types.
 */
public class XmlIntegerValidator extends XmlNumericValidator
{
  /*********
   * DATA
   */
  protected long _min_value;
  /**
   * Bounds are held as long so one comparison path serves all three widths; short and int
   * constructor arguments widen to long without loss.
   */
  protected long _max_value;

  /**
   * Flag codes read by validate(long, boolean): 1 makes the bound inclusive, 2 makes it exclusive,
   * and any other value, including the default 0, skips that bound. For example, a minimum of 5
   * with flag 1 accepts 5, while flag 2 rejects 5 and accepts 6.
   */
  protected int _min_flag = 0;
  protected int _max_flag = 0;

  /*********
   * CONSTRUCTION
   */
  public XmlIntegerValidator(String property_name,
                             String tag_name,
                             String type_name,
                             long min_value,
                             int min_flag,
                             long max_value,
                             int max_flag,
                             int min_occurs,
                             int max_occurs)
  {
    super(property_name, tag_name, type_name, min_occurs, max_occurs);

    _min_value = min_value;
    _min_flag = min_flag;
    _max_value = max_value;
    _max_flag = max_flag;
  }

  /**
   * Same as the long form; the int bounds widen to long on assignment.
   */
  public XmlIntegerValidator(String property_name,
                             String tag_name,
                             String type_name,
                             int min_value,
                             int min_flag,
                             int max_value,
                             int max_flag,
                             int min_occurs,
                             int max_occurs)
  {
    super(property_name, tag_name, type_name, min_occurs, max_occurs);

    _min_value = min_value;
    _min_flag = min_flag;
    _max_value = max_value;
    _max_flag = max_flag;
  }

  public XmlIntegerValidator(String property_name,
                             String tag_name,
                             String type_name,
                             short min_value,
                             int min_flag,
                             short max_value,
                             int max_flag,
                             int min_occurs,
                             int max_occurs)
  {
    super(property_name, tag_name, type_name, min_occurs, max_occurs);

    _min_value = min_value;
    _min_flag = min_flag;
    _max_value = max_value;
    _max_flag = max_flag;
  }

  /*********
   * ACCESS
   */
  public XmlValidationError validate(int value,
                                     boolean exists,
                                     Hashtable namespace_table)
  {
    // check if namespace overrides
    if (namespace_table != null) {
      // A non-null entry keyed by the property name is returned as is, so the value itself is
      // never checked; a missing key falls through to the ordinary checks.
      XmlValidationError error =
        (XmlValidationError) namespace_table.get(getPropertyName());
      if (error != null)
        return error;
    }

    // validate integer value
    return validate((long) value, exists);
  }

  public XmlValidationError validate(short value,
                                     boolean exists,
                                     Hashtable namespace_table)
  {
    // check if namespace overrides
    if (namespace_table != null) {
      XmlValidationError error =
        (XmlValidationError) namespace_table.get(getPropertyName());
      if (error != null)
        return error;
    }

    // validate integer value
    return validate((long) value, exists);
  }

  public XmlValidationError validate(long value,
                                     boolean exists,
                                     Hashtable namespace_table)
  {
    // check if namespace overrides
    if (namespace_table != null) {
      XmlValidationError error =
        (XmlValidationError) namespace_table.get(getPropertyName());
      if (error != null)
        return error;
    }

    // validate integer value
    return validate(value, exists);
  }

  /**
   * An unparseable wrapper yields a format error carrying its raw text before its value is read.
   * Otherwise its value and hasData flag go to the long check, so a wrapper with no data is judged
   * only by the presence rule.
   */
  public XmlValidationError validate(XmlInteger value)
  {
    // check if valid
    if (!value.isValid())
      return XmlValidationError.createFormatError(value.getInvalidValue(),
                                                  getPropertyName(),
                                                  getNodeType(),
                                                  getNodeName());

    return validate((long) value.getValue(), value.hasData());
  }

  public XmlValidationError validate(XmlShort value)
  {
    // check if valid
    if (!value.isValid())
      return XmlValidationError.createFormatError(value.getInvalidValue(),
                                                  getPropertyName(),
                                                  getNodeType(),
                                                  getNodeName());

    return validate((long) value.getValue(), value.hasData());
  }

  public XmlValidationError validate(XmlLong value)
  {
    // check if valid
    if (!value.isValid())
      return XmlValidationError.createFormatError(value.getInvalidValue(),
                                                  getPropertyName(),
                                                  getNodeType(),
                                                  getNodeName());

    return validate(value.getValue(), value.hasData());
  }

  public XmlValidationError validate(int value,
                                     boolean exists)
  {
    // The cast selects the long overload; without it this call would resolve to this same int
    // method and recurse.
    return validate((long) value, exists);
  }

  public XmlValidationError validate(short value,
                                     boolean exists)
  {
    return validate((long) value, exists);
  }

  public XmlValidationError validate(long value,
                                     boolean exists)
  {
    // check if null
    XmlValidationError error = validate(exists);
    // The inherited presence check runs first; when it passes but the value is absent, there is
    // nothing to range-check, so null is returned.
    if (error != null)
      return error;
    if (!exists)
      return null;

    // check for min inclusive
    if ((_min_flag == 1) && (value < _min_value))
      return XmlValidationError.createMinInclusiveError(new Long(value),
                                                        new Long(_min_value),
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check for min exclusive
    if ((_min_flag == 2) && (value <= _min_value))
      return XmlValidationError.createMinExclusiveError(new Long(value),
                                                        new Long(_min_value),
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check for max inclusive
    if ((_max_flag == 1) && (value > _max_value))
      return XmlValidationError.createMaxInclusiveError(new Long(value),
                                                        new Long(_max_value),
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check for max exclusive
    if ((_max_flag == 2) && (value >= _max_value))
      return XmlValidationError.createMaxExclusiveError(new Long(value),
                                                        new Long(_max_value),
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check total digits
    if (_total_digits > 0)
      return validateDigits(Long.toString(value), _total_digits, -1);

    // Reached only when no bound is violated and the total-digit limit is unset (0 or below). When
    // the limit is set, the digit result is returned directly, with -1 passed as the fraction
    // limit.
    return null;
  }

  /**
   * Dispatches on runtime type in the order XmlInteger, XmlLong, XmlShort. Anything else,
   * including bare Integer or Long objects and null, becomes a format error whose text is the
   * object's toString or the word null.
   */
  protected XmlValidationError validateNumber(Object value)
  {
    // validate XmlInteger
    if (value instanceof XmlInteger)
      return validate(((XmlInteger) value));

    // validate XmlLong
    if (value instanceof XmlLong)
      return validate(((XmlLong) value));

    // validate XmlShort
    if (value instanceof XmlShort)
      return validate(((XmlShort) value));

    // unchecked type
    return XmlValidationError.createFormatError(value == null ? "null" : value.toString(),
                                                getPropertyName(),
                                                getNodeType(),
                                                getNodeName());
  }
}
