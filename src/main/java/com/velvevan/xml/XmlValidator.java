/*
 * Checks one schema property, identified by property name, node type and node name, against its
 * occurrence bounds and value facets. Most methods return the first XmlValidationError found, or
 * null. Presence checks funnel into validate(boolean), which fails only when min occurs is
 * positive. Count checks use validateBounds, where a max of zero or less means unbounded. The
 * collection overloads check the count first, then each element, stopping at the first failure.
 * isValid instead appends to a caller's Vector and can keep going to collect every child error.
 * The Hashtable overloads return an error already recorded for the property ahead of the presence
 * check.
 */
package com.velvevan.xml;

import com.velvevan.util.EnumType;

import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XmlValidator implements Constants
{
  protected String _property_name=null;
  protected String _node_type=null;
  protected String _node_name=null;
  /**
   * -1 defaults: a min of zero or less means optional, and a max of zero or less means unbounded.
   */
  protected int _min_occurs=-1;
  protected int _max_occurs=-1;
  
  public XmlValidator(String property_name,
                      String node_type,
                      String node_name,
                      int min_occurs,
                      int max_occurs)
  {
    _property_name=property_name;
    _node_type=node_type;
    _node_name=node_name;
    _min_occurs=min_occurs;
    _max_occurs=max_occurs;
  }

  public String getPropertyName(){return _property_name;}
  public String getNodeType(){return _node_type;}
  public String getNodeName(){return _node_name;}
  
  public boolean isRequired()
  {
    return (_min_occurs>0);
  }
  
  /**
   * Counts characters, not numeric digits: one leading sign and one '.' are subtracted, and
   * everything else counts, including leading zeros. Example: "-12.345" is 7 characters, minus the
   * sign and the dot, giving 5; with total_digits=4 that is an error. A total_digits of zero or
   * less skips that check. A negative fraction_digits skips the fraction check, and 0 allows no
   * fraction digits at all.
   */
  public XmlValidationError validateDigits(String value,int total_digits,int fraction_digits)
  {
    if(total_digits>0)
    {
      int len=value.length();
      // value must be non-empty when total_digits is positive, since its first character is read.
      char c=value.charAt(0);
      if(c=='-' || c=='+') --len;
      if(value.indexOf('.')>=0) --len;
      if(len>total_digits) 
        return XmlValidationError.createTotalDigitsError(value,total_digits,getPropertyName(),getNodeType(),getNodeName());
    }
    if(fraction_digits>=0)
    {
      int i=value.indexOf('.');
      // With no decimal point there are no fraction digits, so the value passes.
      if(i==-1) return null;
      int len=value.length();
      // Fraction digits are the characters after the first dot. For "12.345", i=2 and 6-2-1=3,
      // which fails when fraction_digits=2.
      if(len-i-1>fraction_digits) 
        return XmlValidationError.createFractionDigitsError(value,fraction_digits,getPropertyName(),getNodeType(),getNodeName());
    }
    return null;
  }

  /**
   * Presence comes first, using hasData. Only data that is present is checked for format, and the
   * error reports getInvalidValue.
   */
  public XmlValidationError validate(XmlType xml_type)
  {
    XmlValidationError err=validate(xml_type.hasData());
    if(err!=null) return err;
    if(!xml_type.isValid()) return XmlValidationError.createFormatError(xml_type.getInvalidValue(),getPropertyName(),getNodeType(),getNodeName());
    return null;
  }

  //check for errors
  public XmlValidationError validate(boolean has_value,Hashtable errors)
  {
    // An error already stored for this property, for example by addValidityFormatError, wins over
    // the presence check.
    XmlValidationError error=null;
    if(errors!=null)
    {
      error=(XmlValidationError)errors.get(getPropertyName());
      if(error!=null) return error;
    }
    error=validate(has_value);
    return error;
  }
  
  public XmlValidationError validate(Date date,Hashtable errors)
  {
    XmlValidationError error=null;
    if(errors!=null)
    {
      error=(XmlValidationError)errors.get(getPropertyName());
      if(error!=null) return error;
    }
    return validate(date!=null);
  }
  
  /**
   * An XmlType gets the presence and format check. Any other object is only checked for being
   * non-null.
   */
  public XmlValidationError validate(Object value)
  {
    if(value instanceof XmlType) return validate((XmlType)value);
    return validate(value!=null);
  }

  public XmlValidationError validate(boolean has_value)
  {
    // When has_value is true this never fails; the min is the only thing checked.
    if(this._min_occurs>0 && !has_value) return XmlValidationError.createMissingDataError(getPropertyName(),getNodeType(),getNodeName());
    return null;
  }

  public XmlValidationError validateBounds(int occurs)
  {
    // Example: min=1, max=0 with occurs=3 passes; min=1, max=2 with occurs=3 fails with
    // MAX_OCCURS; with the default min of -1, occurs=0 passes.
    if(occurs>=_min_occurs && (_max_occurs<=0 || occurs<=_max_occurs)) return null;
    return XmlValidationError.createOccursError(getPropertyName(),getNodeType(),getNodeName(),occurs,_min_occurs,_max_occurs);
  }
  
  public XmlValidationError validate(String value,Class enum_class)
  {
    // A missing value fails only when required.
    XmlValidationError err=validate(value!=null);
    if(err!=null) return err;
    // Reached only when the property is optional, so a null passes.
    if(value==null) return null;
    // The string must match a value of enum_class according to EnumType.getByString; null means no
    // match.
    EnumType et=EnumType.getByString(enum_class,value);
    if(et==null) return XmlValidationError.createBadEnumError(value,getPropertyName(),getNodeType(),getNodeName());
    return null;
  }
  
  public XmlValidationError validate(XmlType xml_type,Class enum_class)
  {
    return validate(xml_type.toString(),enum_class);
  }
  
  /**
   * A null Vector counts as zero occurrences. Elements must be non-null, because toString is
   * called on each one.
   */
  public XmlValidationError validate(Vector values,Class enum_class)
  {
    int i;
    int len=(values==null) ? 0 : values.size();
    XmlValidationError err=validateBounds(len);
    if(err!=null) return err;
    for(i=0;i<len;i++)
    {
      err=validate(values.elementAt(i).toString(),enum_class);
      if(err!=null) return err;
    }
    return null;
  }
  
  public XmlValidationError validate(List values,Class enum_class)
  {
    int len=(values==null) ? 0 : values.size();
    XmlValidationError err=null;
    err=validateBounds(len);
    if(err!=null) return err;
    if(len==0) return null;
    
    Iterator itr=values.iterator();
    while(itr.hasNext())
    {
      err=validate(itr.next().toString(),enum_class);
      if(err!=null) return err;
    }
    return null;
  }
  
  /**
   * errors must be non-null. A missing value fails only if required; an optional null falls
   * through every branch and returns true. A Validateable has all its child errors copied in. For
   * a Vector or List, a bounds error is added, then each Validateable element's errors are added,
   * while other elements are skipped. Any other non-null value returns true.
   */
  public boolean isValid(Object value,Vector errors,boolean ignore_children_occurs_counts,boolean ignore_parent_occurs_counts)
  {
    XmlValidationError err=validate(value!=null);
    if(err!=null)
    {
      errors.addElement(err);
      return false;
    }
    
    boolean ret=true;
    if(value instanceof Validateable)
    {
      Validateable v=(Validateable)value;
      Vector child_errors=v.getValidationErrors(ignore_children_occurs_counts,ignore_parent_occurs_counts);
      if(child_errors!=null && child_errors.size()>0)
      {
        int i,len=child_errors.size();
        for(i=0;i<len;i++)
        {
          errors.addElement(child_errors.elementAt(i));
        }
        return false;
      }
    }else if(value instanceof Vector)
    {
      Vector v=(Vector)value;
      int x,cnt=v.size();
      err=validateBounds(cnt);
      if(err!=null)
      {
        errors.addElement(err);
        // When ignore_children_occurs_counts is true, the first failure ends the scan; otherwise
        // every element is still visited so that all errors are collected.
        if(ignore_children_occurs_counts) return false;
        ret=false;
      }
      for(x=0;x<cnt;x++)
      {
        Object next=v.elementAt(x);
        if(!(next instanceof Validateable)) continue;
        Validateable vd=(Validateable)next;
        Vector child_errors=vd.getValidationErrors(ignore_children_occurs_counts,ignore_parent_occurs_counts);
        if(child_errors!=null && child_errors.size()>0)
        {
          int i,len=child_errors.size();
          for(i=0;i<len;i++)
          {
            errors.addElement(child_errors.elementAt(i));
          }
          if(ignore_children_occurs_counts) return false;
          ret=false;
        }
      }
      return ret;
    }else if(value instanceof List)
    {
      List v=(List)value;
      Iterator itr;
      err=validateBounds(v.size());
      if(err!=null)
      {
        errors.addElement(err);
        if(ignore_children_occurs_counts) return false;
        ret=false;
      }
      itr=v.iterator();
      while(itr.hasNext())
      {
        Object next=itr.next();
        if(!(next instanceof Validateable)) continue;
        Validateable vd=(Validateable)next;
        Vector child_errors=vd.getValidationErrors(ignore_children_occurs_counts,ignore_parent_occurs_counts);
        if(child_errors!=null && child_errors.size()>0)
        {
          int i,len=child_errors.size();
          for(i=0;i<len;i++)
          {
            errors.addElement(child_errors.elementAt(i));
          }
          if(ignore_children_occurs_counts) return false;
          ret=false;
        }
      }
      return ret;
    }
    return ret;
  }

  public XmlValidationError validate(Vector values)
  {
    int i;
    int len=(values==null) ? 0 : values.size();
    XmlValidationError err=validateBounds(len);
    if(err!=null) return err;
    for(i=0;i<len;i++)
    {
      Object next=values.elementAt(i);
      // Only XmlType elements get a per-element check; other elements only count toward the
      // bounds.
      if(next instanceof XmlType)
      {
        err=validate(next);
        if(err!=null) return err;
      }
    }
    return null;
  }
  
  public XmlValidationError validate(List values)
  {
    int len=(values==null) ? 0 : values.size();
    XmlValidationError err=validateBounds(len);
    if(err!=null) return err;
    // Returns early so the iterator is never taken from a null list.
    if(len==0) return null;
    Iterator itr=values.iterator();
    while(itr.hasNext())
    {
      Object next=itr.next();
      if(next instanceof XmlType)
      {
        err=validate(next);
        if(err!=null) return err;
      }
    }
    return null;
  }

  /**
   * Prints one line per error through its toString. It prints nothing for a non-Validateable
   * object or a null error list.
   */
  public static void dump(PrintStream out,XmlObject xml_object)
  {
    if(!(xml_object instanceof Validateable)) return;
    Validateable next=(Validateable)xml_object;
    Vector validation_errors=next.getValidationErrors();
    if(validation_errors==null) return;
    int i,len=validation_errors.size();
    for(i=0;i<len;i++)
    {
      out.println(validation_errors.elementAt(i));
    }
  }
}
