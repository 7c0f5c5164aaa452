package com.velvevan.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Manage timestamps. In this wrapper class:
 * <dl>
 *  <em>textual date</em> refers to a date contained in a string.
 *  <em>computer date</em> refers to a Date object.
 * </dl>
 */

public class DateUtilities {

/** RFC-822 date format. */

  public static final String RFC822_DATETIME_FORMAT      = "EEE, dd MMM yyyy HH:mm:ss z";
  
/** Preferred format. */

  public static final String ISO8601_DATETIME_FORMAT     = "yyyy-MM-dd'T'HH:mm:ss";
  
/** Java date object format. */

  public static final String JAVA_DATE_FORMAT            = "EEE MMM dd HH:mm:ss z yyyy";

/** Start of time. */

  public static final Date EPOCH = new Date(0L);
  
/** Default date format. */

  protected static String _default_format = ISO8601_DATETIME_FORMAT;

/** Private constructor. */

  private DateUtilities()
  {
  }

/**
 * Set the default date format.
 * @param format The format.
 */
 
  public static void setDefaultFormat (String format)
  {
    _default_format = format;
  }

// Conversion routines.

/**
 * Convert a textual date to a computer based date.
 * @param date       The textual date.
 * @param mask       The ISO-8601 format mask to parse the date with,
 *                   or -1 to use the non-ISO date formats.
 * @return the DateTime object where appropriate, otherwise null.
 */
 
  public static Date stringToDate (String date, int mask)
  {
    if (date == null)
      return null;
      
    if (mask == -1)
      return stringToDate(date, null, null);
      
    DateFormat _format = ISO8601DateFormat.getInstance(mask);

    try
    {
      return _format.parse(date);
    }
    catch (Exception _ex)
    {
      return null;
    }
  }

/**
 * Convert a textual date to a computer based date.
 * @param date The textual date.
 * @return the DateTime object where appropriate, otherwise null.
 */

  public static Date stringToDate (String date)
  {
    return stringToDate(date, (String)null, (Locale)null);
  }

/**
 * Convert a textual date to a computer based date.
 * @param date The textual date.
 * @param pattern Java date format mask.
 * @return the DateTime object where appropriate, otherwise null.
 */

  public static Date stringToDate (String date, String pattern)
  {
    return stringToDate(date, pattern, (Locale)null);
  }
  
/**
 * Convert a textual date to a computer based date.
 * @param date The textual date.
 * @param pattern Java date format mask.
 * @param locale The locale.
 * @return the DateTime object where appropriate, otherwise null.
 */

  public static Date stringToDate (String date, String pattern, Locale locale)
  {
    if (date == null)
      return null;
      
    String _pattern = pattern;
    
    if (_pattern == null)
    {

      if (_default_format != null)
        _pattern = _default_format;
      else
        _pattern = ISO8601_DATETIME_FORMAT;

    }
    
    Locale _locale = locale;
    
    if (_locale == null)
      _locale = Locale.getDefault();
    
    SimpleDateFormat _ext_format = new SimpleDateFormat(_pattern, _locale);
    ParsePosition _position = new ParsePosition(0);

    Date _result = _ext_format.parse (date, _position);  
    if (_result != null)
      return _result;

    if (_default_format == null)
    {
  
      SimpleDateFormat _rfc822_format = new SimpleDateFormat(RFC822_DATETIME_FORMAT, _locale);
      
      _result = _rfc822_format.parse (date, _position);
      if (_result != null)
        return _result;
      
    }
      
    SimpleDateFormat _java_format = new SimpleDateFormat(JAVA_DATE_FORMAT, _locale);

    _result = _java_format.parse (date, _position);
    if (_result != null)
      return _result;
      
    try
    {

      Timestamp _new_date = Timestamp.valueOf(date);
      return new Date(_new_date.getTime());
      
    }
    catch (Exception _ne)
    {
      
      try
      {

        Time _new_date = Time.valueOf(date);
        return new Date(_new_date.getTime());
        
      }
      catch (Exception _nf)
      {
        
        try
        {

          java.sql.Date _new_date = java.sql.Date.valueOf(date);
          return new Date(_new_date.getTime());
          
        }
        catch (Exception _nt)
        {
          return null;
        }
        
      }
      
    }
  }

// Formatting routines.

/**
 * Convert the current date to a textual date.
 * @return A string containing the textual representation of the current date.
 */

  public static String getFormattedDate ()
  {
    return getFormattedDate(new Date(), (String)null, (Locale)null);
  }
  
/**
 * Convert the current date to a textual date.
 * @param pattern The pattern for the date format.
 * @return A string containing the textual representation of the current date.
 */

  public static String getFormattedDate (String pattern)
  {
    return getFormattedDate(new Date(), pattern, (Locale)null);
  }

/**
 * Convert a computer based date to a textual date.
 * @param date The computer based date.
 * @param pattern The pattern for the date format.
 * @return A string containing the textual representation of the Date object.
 */

  public static String getFormattedDate (Date date, String pattern)
  {
    return getFormattedDate(date, pattern, (Locale)null);
  }

/**
 * Convert a computer based date to a textual date.
 * @param date The computer based date.
 * @param pattern The pattern for the date format.
 * @param locale The locale.
 * @return A string containing the textual representation of the Date object.
 */

  public static String getFormattedDate (Date date, String pattern, Locale locale)
  {
    if (date == null)
      return null;

    String _pattern = pattern;
    
    if (_pattern == null)
    {

      if (_default_format != null)
        _pattern = _default_format;
      else
        _pattern = ISO8601_DATETIME_FORMAT;

    }
    
    Locale _locale = locale;
    
    if (_locale == null)
      _locale = Locale.getDefault();
    
    SimpleDateFormat _format = new SimpleDateFormat(_pattern, _locale);
    
    return _format.format(date);
  }

/**
 * Convert a computer based date to a textual date.
 * @param date   The computer based date.
 * @return A string containing the textual representation of the Date object.
 */
 
  public static String getFormattedDate (Date date)
  {
    return getFormattedDate(date, (String)null, (Locale)null);
  }

/**
 * Convert a computer based date to a textual date.
 * @param date   The computer based date.
 * @param mask The ISO date formatting mask, or -1 for the default format.
 * @return A string containing the textual representation of the Date object.
 */

  public static String getFormattedDate (Date date, int mask)
  {
    if (date == null)
      return null;

    if (mask == -1)
      return getFormattedDate(date, (String)null, (Locale)null);

    DateFormat _format = ISO8601DateFormat.getInstance(mask);

    return _format.format(date);
  }

} // DateUtilities
