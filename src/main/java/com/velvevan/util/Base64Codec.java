package com.velvevan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Performs Base64 encoding and decoding.
 *
 * @see HexBinary
 */
public class Base64Codec {

/** Encode mapping. */

  protected static byte[] _encode_map = {
    (byte)'A', (byte)'B', (byte)'C', (byte)'D',
    (byte)'E', (byte)'F', (byte)'G', (byte)'H',
    (byte)'I', (byte)'J', (byte)'K', (byte)'L',
    (byte)'M', (byte)'N', (byte)'O', (byte)'P',
    (byte)'Q', (byte)'R', (byte)'S', (byte)'T',
    (byte)'U', (byte)'V', (byte)'W', (byte)'X',
    (byte)'Y', (byte)'Z',
    (byte)'a', (byte)'b', (byte)'c', (byte)'d',
    (byte)'e', (byte)'f', (byte)'g', (byte)'h',
    (byte)'i', (byte)'j', (byte)'k', (byte)'l',
    (byte)'m', (byte)'n', (byte)'o', (byte)'p',
    (byte)'q', (byte)'r', (byte)'s', (byte)'t',
    (byte)'u', (byte)'v', (byte)'w', (byte)'x',
    (byte)'y', (byte)'z',
    (byte)'0', (byte)'1', (byte)'2', (byte)'3',
    (byte)'4', (byte)'5', (byte)'6', (byte)'7',
    (byte)'8', (byte)'9',
    (byte)'+', (byte)'/'
  };

/** Decode mapping. */

  protected static byte[] _decode_map = new byte[128];
  static
  {
    for (int _pos = 0; _pos < _encode_map.length; _pos++)
      _decode_map[_encode_map[_pos]] = (byte)_pos;
  }

/** Private constructor. */

  private Base64Codec() {}

/**
 * Encode a byte sequence.
 * @param data The byte sequence to encode.
 * @return The encoded string.
 */

  public static final byte[] encode (byte[] data)
  {
    if (data == null)
      return null;
    if (data.length < 1)
      return null;
    return encode(data, data.length);
  }

/**
 * Encode a byte sequence.
 * @param data  The byte sequence to encode.
 * @param count The number of bytes to encode.
 * @return The encoded string.
 */

  public static final byte[] encode (byte[] data, int count)
  {
    if (data == null)
      return null;
    byte[] _result = new byte[((count + 2) / 3) * 4];

    int _index;
    int _limit = count - 2;
    int _position;

    for (_index = 0, _position = 0;
         _index < _limit;
         _index += 3)
    {

      _result[_position++] = _encode_map[(data[_index] >>> 2) & 0x3f];
      _result[_position++] = _encode_map[((data[_index + 1] >>> 4) & 0xf) | ((data[_index] << 4) & 0x3f)];
      _result[_position++] = _encode_map[((data[_index + 2] >>> 6) & 0x3) | ((data[_index + 1] << 2) & 0x3f)];
      _result[_position++] = _encode_map[data[_index + 2] & 0x3f];

    }

    if (_index < count)
    {

      _result[_position++] = _encode_map[(data[_index] >>> 2) & 0x3f];

      if (_index < count - 1)
      {

        _result[_position++] = _encode_map[((data[_index + 1] >>> 4) & 0xf) | ((data[_index] << 4) & 0x3f)];
        _result[_position++] = _encode_map[(data[_index + 1] << 2) & 0x3f];

      }
      else
      {

        _result[_position++] = _encode_map[(data[_index] << 4) & 0x3f];

      }

    }

    while (_position < _result.length)
      _result[_position++] = (byte)'=';

    return _result;
  }

/**
 * Decode a byte sequence.
 * @param data The string to decode.
 * @return The decoded byte sequence.
 */

  public static final byte[] decode (byte[] data)
  {
    if (data == null)
      return null;
    if (data.length < 1)
      return null;
    return decode(data, data.length);
  }


/**
 * Decode a byte sequence.
 * @param data  The string to decode.
 * @param count The number of characters to decode.
 * @return The decoded byte sequence.
 */

  public static final byte[] decode (byte[] data, int count)
  {
    if (data == null)
      return null;
    if (count < 1)
      return null;
    data = data.clone();

    // Strip trailing whitespace and padding.

    while (count > 0 && Character.isWhitespace((char)data[count - 1]))
      --count;
    while (count > 0 && data[count - 1] == '=')
      --count;

    // Strip interior whitespace.

    int _position = 0;

    for (int _index = 0; _index < count; _index++)
    {

      char _ch = (char)data[_index];

      if (_ch == '\n' ||
          _ch == '\t' ||
          _ch == '\r' ||
          _ch == ' ')
        continue;

      data[_position++] = _decode_map[_ch];

    }

    byte[] _result = new byte[(_position * 3) / 4];

    int _limit = _result.length - 2;
    int _offset = 0;

    int _index;
    for (_index = 0; _index < _limit; _index += 3)
    {
      _result[_index] = (byte)((0xff & (data[_offset] << 2)) | (0x3 & (data[_offset + 1] >>> 4)));
      _result[_index + 1] = (byte)((0xff & (data[_offset + 1] << 4)) | (0xf & (data[_offset + 2] >>> 2)));
      _result[_index + 2] = (byte)((0xff & (data[_offset + 2] << 6)) | (0x3f & data[_offset + 3]));
      _offset += 4;
    }

    if (_index < _result.length)
      _result[_index] = (byte)((0xff & (data[_offset] << 2)) | (0x3 & (data[_offset + 1] >>> 4)));

    ++_index;

    if (_index < _result.length)
      _result[_index] = (byte)((0xff & (data[_offset + 1] << 4)) | (0xf & (data[_offset + 2] >>> 2)));

    return _result;
  }

/**
 * Encode a byte sequence into Base64 encoding.
 * @param input The input stream containing the byte sequence.
 * @return The Base64 encoded byte sequence.
 * @exception IOException If an i/o error occurs.
 */

  public static final byte[] encode (InputStream input) throws IOException
  {
    ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    encode (input, _buffer);
    return _buffer.toByteArray();
  }

/**
 * Encode a byte sequence into Base64 encoding.
 * @param input  The input stream containing the byte sequence.
 * @param output The output stream to write the encoded byte sequence to.
 * @exception IOException If an i/o error occurs.
 */

  public static final void encode (InputStream input, OutputStream output) throws IOException
  {
    // We encode 3 characters at a time, so for
    // every 3 we'll get 4. The buffer size is a
    // multiple of 3 so that full reads encode
    // without padding.

    byte[] _buffer = new byte[12 * 4];

    int _count;
    boolean _first = true;

    while ((_count = input.readNBytes(_buffer, 0, _buffer.length)) > 0)
    {

      byte[] _temp = encode(_buffer, _count);
      if (_temp == null)
        return;
      if (_temp.length > 0)
      {

        if (_first)
          _first = false;
        else
        {
          output.write((byte)'\r');
          output.write((byte)'\n');
        }

        output.write(_temp);

      }

    }
  }

/**
 * Decode a Base64 encoded byte sequence.
 * @param input The input stream containing the Base64 encoded byte sequence.
 * @return The decoded byte sequence.
 * @exception IOException If an i/o error occurs.
 */

  public static final byte[] decode (InputStream input) throws IOException
  {
    ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    decode (input, _buffer);
    return _buffer.toByteArray();
  }

/**
 * Decode a Base64 encoded byte sequence.
 * @param data The byte sequence containing the Base64 encoded byte sequence.
 * @param output  The output stream that will contain the decoded byte sequence.
 * @exception IOException If an i/o error occurs.
 */

  public static final void decode (byte[] data, OutputStream output) throws IOException
  {
    byte[] _decoded = decode(data);
    if (_decoded == null)
      return;
    output.write(_decoded);
  }

/**
 * Decode a Base64 encoded byte sequence.
 * @param input  The input stream containing the Base64 encoded byte sequence.
 * @param output The output stream that will contain the decoded byte sequence.
 * @exception IOException If an i/o error occurs.
 */

  public static final void decode (InputStream input, OutputStream output) throws IOException
  {
    final int _max = 4096;
    byte[] _buffer = new byte[_max];

    int _count = 0;
    int _data;

    while ((_data = input.read()) != -1)
    {

      if (_data == '\n' ||
          _data == '\r' ||
          _data == '\t' ||
          _data == ' ')
        continue;

      _buffer[_count++] = (byte)_data;

      if (_count == _max)
      {

        byte[] _decoded = decode (_buffer, _count);
        if (_decoded == null)
          return;
        if (_decoded.length > 0)
          output.write(_decoded);

        _count = 0;

      }

    }

    if (_count > 0)
    {

      byte[] _decoded = decode(_buffer, _count);

      if (_decoded != null)
      {
        if (_decoded.length > 0)
          output.write(_decoded);
      }      

    }
  }

} // Base64Codec
