package com.velvevan.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * Small helpers used across the toolkit.
 */
public class Misc {

  private Misc()
  {
  }

/**
 * The separator between the entries of a class path, ":" or ";".
 */

  public static String getPathSeparator()
  {
    return File.pathSeparator;
  }

/**
 * Splits text at any of the delimiter characters; empty pieces are left out.
 * @return the pieces, or null if text is null.
 */

  public static String[] splitDelimitedString(String text, String delimiter)
  {
    if (text == null)
      return null;

    StringTokenizer _tokens = new StringTokenizer(text, delimiter);
    String[] _result = new String[_tokens.countTokens()];
    for (int i = 0; i < _result.length; i++)
      _result[i] = _tokens.nextToken();

    return _result;
  }

/**
 * Reads "true" or "1" as true and "false" or "0" as false, case and
 * surrounding white space aside.
 * @throws IllegalArgumentException for any other text.
 */

  public static boolean parseBoolean(String text)
  {
    String _value = text.trim();

    if (_value.equalsIgnoreCase("true") || _value.equals("1"))
      return true;

    if (_value.equalsIgnoreCase("false") || _value.equals("0"))
      return false;

    throw new IllegalArgumentException("not a boolean: " + text);
  }

/**
 * Creates a new empty file named name in dir. If that name is taken, a
 * number is added before the extension ("a.bin", "a-1.bin", "a-2.bin", ...).
 * @return the path of the file created.
 * @throws IOException if no file could be created.
 */

  public static String createUniqueFile(String dir, String name) throws IOException
  {
    File _file = new File(dir, name);
    String _base = _file.getName();
    String _ext = "";
    int _dot = _base.lastIndexOf('.');
    if (_dot > 0)
    {
      _ext = _base.substring(_dot);
      _base = _base.substring(0, _dot);
    }

    for (int i = 1; !_file.createNewFile(); i++)
      _file = new File(_file.getParentFile(), _base + "-" + i + _ext);

    return _file.getPath();
  }

/**
 * The IPv4 address of host (this machine if null) as a number, the first
 * byte highest.
 * @return the address, or 2 if it cannot be had.
 */

  public static long getInetAddress(String host)
  {
    try
    {
      InetAddress _address = (host == null) ? InetAddress.getLocalHost()
                                            : InetAddress.getByName(host);
      byte[] _bytes = _address.getAddress();
      if (_bytes.length != 4)
        return 2;

      long _result = 0;
      for (int i = 0; i < 4; i++)
        _result = (_result << 8) | (_bytes[i] & 0xff);

      return _result;
    }
    catch (Exception _ex)
    {
      return 2;
    }
  }

} // Misc
