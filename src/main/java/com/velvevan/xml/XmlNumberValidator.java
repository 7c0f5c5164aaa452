/*
 * Checks arbitrary-precision and boxed numeric values against optional bounds held as Number
 * objects, plus limits on total and fraction digits. Every path ends in validate(Comparable),
 * which runs the inherited presence check, then the bound tests, then the digit test, and returns
 * the first error or null. The Hashtable overload returns an error stored under the property name
 * before any check. validateNumber is the per-item hook used by the inherited list checks.
 */
package com.velvevan.xml;

import java.util.Hashtable;

public class XmlNumberValidator extends XmlNumericValidator
{
  /*********
   * DATA
   */
  protected Number _min_value;
  /**
   * Either bound may be null, which skips that bound whatever its flag says.
   */
  protected Number _max_value;

  /**
   * 1 makes the bound inclusive and 2 makes it exclusive; any other value, including the default
   * 0, disables it.
   */
  protected int _min_flag = 0;
  protected int _max_flag = 0;

  /*********
   * CONSTRUCTION
   */
  public XmlNumberValidator(String property_name,
                            String tag_name,
                            String raw_type_name,
                            Number min_value,
                            int min_flag,
                            Number max_value,
                            int max_flag,
                            int min_occurs,
                            int max_occurs)
  {
    super(property_name, tag_name, raw_type_name, min_occurs, max_occurs);

    _min_value = min_value;
    _min_flag = min_flag;
    _max_value = max_value;
    _max_flag = max_flag;
  }

  /*********
   * ACCESS
   */
  public XmlValidationError validate(Number value,
                                     Hashtable namespace_table)
  {
    // check if namespace overrides
    if (namespace_table != null) {
      // A stored error for this property replaces the range and digit checks entirely.
      XmlValidationError error =
        (XmlValidationError) namespace_table.get(getPropertyName());
      if (error != null)
        return error;
    }

    // validate number
    return validate((Comparable) value);
  }

  public XmlValidationError validate(XmlType value, Number num)
  {
    // check if valid
    if (!value.isValid())
      return XmlValidationError.createFormatError(value.getInvalidValue(),
                                                  getPropertyName(),
                                                  getNodeType(),
                                                  getNodeName());

    // The wrapper's validity is checked first, so an unparseable value reports its raw text
    // instead of being compared; num is the value already taken from it.
    return validate((Comparable) num);
  }

  public XmlValidationError validate(Comparable value)
  {
    // check for null
    XmlValidationError error = validate(value != null);
    if (error != null)
      return error;
    // A null value passes once the presence check has accepted its absence.
    if (value == null)
      return null;

    // check for min inclusive
    if ( (_min_flag == 1) &&
         (_min_value != null) &&
         (value.compareTo(_min_value) == -1) )
      return XmlValidationError.createMinInclusiveError((Number) value,
                                                        _min_value,
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check for min exclusive
    if ( (_min_flag == 2) &&
         (_min_value != null) &&
         (value.compareTo(_min_value) != 1) )
      return XmlValidationError.createMinExclusiveError((Number) value,
                                                        _min_value,
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check for max inclusive
    if ( (_max_flag == 1) &&
         (_max_value != null) &&
         (value.compareTo(_max_value) == 1) )
      return XmlValidationError.createMaxInclusiveError((Number) value,
                                                        _max_value,
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check for max exclusive
    if ( (_max_flag == 2) &&
         (_max_value != null) &&
         (value.compareTo(_max_value) != -1) )
      return XmlValidationError.createMaxExclusiveError((Number) value,
                                                        _max_value,
                                                        getPropertyName(),
                                                        getNodeType(),
                                                        getNodeName());

    // check digits
    if ((_total_digits > 0) || (_fraction_digits > -1)) {
      // Digits are checked when either limit is set, using the text of value.toString(), so the
      // count follows that rendering of the number.
      return validateDigits(value.toString(), _total_digits, _fraction_digits);
    }

    // Reached when no bound fails and neither digit limit is set. The bound tests match exact
    // compareTo results of -1 and 1: with a minimum of 0 and flag 2, a value of 0 compares as 0,
    // not 1, and is rejected.
    return null;
  }

  /**
   * XmlDecimal and XmlBigInteger pass through the validity check with their extracted values.
   * Other Number objects go straight to the single-argument validate, and anything else, null
   * included, becomes a format error.
   */
  protected XmlValidationError validateNumber(Object value)
  {
    // validate XmlDecimal
    if (value instanceof XmlDecimal)
      return validate((XmlType) value,
                      ((XmlDecimal) value).getValue());

    // validate XmlBigInteger
    if (value instanceof XmlBigInteger)
      return validate((XmlType) value,
                      ((XmlBigInteger) value).getValue());

    // validate Number
    if (value instanceof Number)
      return validate((Number) value);

    // unchecked type
    return XmlValidationError.createFormatError(value == null ? "null" : value.toString(),
                                                getPropertyName(),
                                                getNodeType(),
                                                getNodeName());
  }
}
