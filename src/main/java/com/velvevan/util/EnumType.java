package com.velvevan.util;

import java.util.Hashtable;

/**
 * Base of enumeration classes. A subclass creates its values as static
 * instances, each with its text; getByString finds them by that text.
 */
public abstract class EnumType {

/** Class -> (text -> instance). */

  private static Hashtable _values = new Hashtable();

  protected String _text;

  protected EnumType(String text)
  {
    _text = text;
    synchronized (_values)
    {
      Hashtable _by_text = (Hashtable)_values.get(getClass());
      if (_by_text == null)
      {
        _by_text = new Hashtable();
        _values.put(getClass(), _by_text);
      }
      _by_text.put(text, this);
    }
  }

/**
 * The instance of enum_class whose text is text.
 * @return the instance, or null if there is none.
 */

  public static EnumType getByString(Class enum_class, String text)
  {
    if (enum_class == null || text == null)
      return null;

    try
    {
      // makes the class create its instances
      Class.forName(enum_class.getName(), true, enum_class.getClassLoader());
    }
    catch (ClassNotFoundException _ex)
    {
      return null;
    }

    synchronized (_values)
    {
      Hashtable _by_text = (Hashtable)_values.get(enum_class);
      return (_by_text == null) ? null : (EnumType)_by_text.get(text);
    }
  }

  public String toString()
  {
    return _text;
  }

} // EnumType
