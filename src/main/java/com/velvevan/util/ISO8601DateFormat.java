package com.velvevan.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats for the forms of ISO 8601. A mask is the sum of the fields
 * wanted, e.g. DATE for "2024-03-05", DATETIME for "2024-03-05T14:30:00",
 * DATETIME | TIMEZONE for "2024-03-05T14:30:00+01:00", TIME for "14:30:00".
 */
public class ISO8601DateFormat {

  public static final int YEAR        = 0x01;
  public static final int MONTH       = 0x02;
  public static final int DAY         = 0x04;
  public static final int HOUR        = 0x08;
  public static final int MINUTE      = 0x10;
  public static final int SECOND      = 0x20;
  public static final int MILLISECOND = 0x40;
  public static final int TIMEZONE    = 0x80;

  public static final int DATE        = YEAR | MONTH | DAY;
  public static final int TIME        = HOUR | MINUTE | SECOND;
  public static final int DATETIME    = DATE | TIME;

  private ISO8601DateFormat()
  {
  }

/**
 * A strict (not lenient) DateFormat for the fields in mask, in the local
 * time zone unless TIMEZONE is given.
 * @throws IllegalArgumentException if mask names no date or time field.
 */

  public static DateFormat getInstance(int mask)
  {
    StringBuffer _pattern = new StringBuffer();

    if ((mask & YEAR) != 0)
    {
      _pattern.append("yyyy");
      if ((mask & MONTH) != 0)
      {
        _pattern.append("-MM");
        if ((mask & DAY) != 0)
          _pattern.append("-dd");
      }
    }

    if ((mask & HOUR) != 0)
    {
      if (_pattern.length() > 0)
        _pattern.append("'T'");
      _pattern.append("HH");
      if ((mask & MINUTE) != 0)
      {
        _pattern.append(":mm");
        if ((mask & SECOND) != 0)
        {
          _pattern.append(":ss");
          if ((mask & MILLISECOND) != 0)
            _pattern.append(".SSS");
        }
      }
    }

    if (_pattern.length() == 0)
      throw new IllegalArgumentException("no date or time field in mask " + mask);

    if ((mask & TIMEZONE) != 0)
      _pattern.append("XXX");

    SimpleDateFormat _format = new SimpleDateFormat(_pattern.toString());
    _format.setLenient(false);
    return _format;
  }

} // ISO8601DateFormat
