package com.velvevan.xml;

import java.util.List;
import java.util.Vector;

/**
 * Base class for validators of repeated numeric values; each subclass supplies the per-item check
 * in validateNumber.
 */
public abstract class XmlNumericValidator extends XmlValidator
{
  /*********
   * DATA
   */
  protected int _total_digits = -1;
  /**
   * -1 leaves a facet off: subclasses apply total digits only when it is above 0, and fraction
   * digits only when it is 0 or more.
   */
  protected int _fraction_digits = -1;

  /*********
   * CONSTRUCTION
   */
  public XmlNumericValidator(String property_name,
                             String tag_name,
                             String raw_type_name,
                             int min_occurs, int max_occurs)
  {
    super(property_name, tag_name, raw_type_name, min_occurs, max_occurs);
  }

  /*********
   * ACCESS
   */
  public void setTotalDigits(int digits) { _total_digits = digits; }
  public void setFractionDigits(int digits) { _fraction_digits = digits; }

  public boolean isValid(Vector values,
                         Vector errors,
                         boolean stop_at_first_error)
  {
    XmlValidationError error;
    Object obj;
    int size, loop;
    int num_errors = 0;

    // here we simply loop over the items and validate them;
    //  some of the items might not be the same type

    // validate number of elements
    size = ((values == null) ? 0 : values.size());
    // A null or empty list counts as absent. A failing occurrence check is recorded and ends
    // validation before any item is examined.
    error = validate(size > 0);
    if (error != null) {
      errors.addElement(error);
      return false;
    }

    // validate all objects
    for (loop=0; loop<size; loop++) {
      obj = values.elementAt(loop);

      error = validateNumber(obj);
      if (error != null) {
        // fail on first error
        errors.addElement(error);
        // With stop_at_first_error false, every item error is collected, and the result is false
        // if any item failed. errors must not be null.
        if (stop_at_first_error)
          return false;

        // fail at end
        num_errors++;
      }
    }

    return (num_errors == 0);
  }

  /**
   * Same rules as the Vector overload, for any List.
   */
  public boolean isValid(List values,
                         Vector errors,
                         boolean stop_at_first_error)
  {
    XmlValidationError error;
    Object obj;
    int size, loop;
    int num_errors = 0;

    // here we simply loop over the items and validate them;
    //  some of the items might not be the same type

    // validate number of elements
    size = ((values == null) ? 0 : values.size());
    error = validate(size > 0);
    if (error != null) {
      errors.addElement(error);
      return false;
    }

    // validate all objects
    for (loop=0; loop<size; loop++) {
      obj = values.get(loop);

      error = validateNumber(obj);
      if (error != null) {
        // fail on first error
        errors.addElement(error);
        if (stop_at_first_error)
          return false;

        // fail at end
        num_errors++;
      }
    }

    return (num_errors == 0);
  }

  protected abstract XmlValidationError validateNumber(Object num);
}
