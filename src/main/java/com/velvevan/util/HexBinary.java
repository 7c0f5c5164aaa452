package com.velvevan.util;

/**
 * Hex encoding and decoding containing a byte array to hex digits.
 *
 * @see Base64Codec
 */

public final class HexBinary {

/** Hex table length. */

  private static final int HEX_TABLE_LENGTH = 0x100;

/** Hex lookup table length. */
  
  private static final int LOOKUP_TABLE_LENGTH = 0x10;

/** Hex digit table. */

  private static byte[] hex_table = new byte[HEX_TABLE_LENGTH];

/** Hex lookup table. */

  private static byte[] lookup_table = new byte[LOOKUP_TABLE_LENGTH];
  
  static
  {

    int _ord;

    // Initialize hex table.

    for (_ord = 0; _ord < HEX_TABLE_LENGTH; _ord++)
      hex_table[_ord] = (byte)0xff;

    for (_ord = (int)'9'; _ord >= (int)'0'; _ord--)
      hex_table[_ord] = (byte)(_ord - (int)'0');

    for (_ord = (int)'F'; _ord >= (int)'A'; _ord--)
      hex_table[_ord] = (byte)(_ord - (int)'A' + 10);

    for (_ord = (int)'f'; _ord >= (int)'a'; _ord--)
      hex_table[_ord] = (byte)(_ord - (int)'a' + 10);

    // Initialize lookup table.

    for (_ord = 0; _ord < 10; _ord++)
      lookup_table[_ord] = (byte)((int)'0' + _ord);

    for (_ord = 10; _ord <= 15; _ord++)
      lookup_table[_ord] = (byte)((int)'A' + _ord - 10);

  }

/**
 * Decode a hex digit sequence into a byte sequence.
 * @param data The byte sequence to convert.
 * @return A byte sequence converted into a character sequence at a 1:2 ratio.
 */

  public static byte[] decode (byte[] data)
  {
    if (data == null)
      return null;

    int _len = data.length;
    if (_len % 2 != 0)
      return null;

    byte[] _result = new byte[_len / 2];

    int _index = 0;

    for (int _ord = 0; _ord < (_len / 2); _ord++)
      _result[_ord] = (byte)((hex_table[data[_index++] & 0xff] << 4) |
                              hex_table[data[_index++] & 0xff]);

    return _result;
  }

/**
 * Encode a byte sequence into a hex digit sequence.
 * @param data The byte sequence to convert.
 * @return A byte sequence converted into a byte sequence at a 2:1 ratio.
 */

  public static byte[] encode (byte[] data)
  {
    if (data == null)
      return null;

    int _len = data.length;
    byte[] _result = new byte[_len * 2];

    int _index = 0;

    for (int _ord = 0; _ord < _len; _ord++)
    {

      _result[_index++] = lookup_table[((int)data[_ord] >> 4) & 0xf];
      _result[_index++] = lookup_table[(int)data[_ord] & 0xf];

    }

    return _result;
  }

} // HexBinary
