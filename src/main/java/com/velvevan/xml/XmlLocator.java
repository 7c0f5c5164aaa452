/*
 * Holds a position in an XML source: public and system identifiers plus line and column numbers,
 * all set by the constructor and read through getters.
 */
package com.velvevan.xml;

public class XmlLocator {
  /*********
   * DATA
   */
  protected String _public_id = null;
  protected String _system_id = null;

  protected int _line_number = -1;
  protected int _column_number = -1;

  /*********
   * CONSTRUCTION
   */
  public XmlLocator(String public_id, String system_id,
                    int line_number, int column_number) {
    _public_id = public_id;
    _system_id = system_id;

    _line_number = line_number;
    _column_number = column_number;

  }

  /****************
   * ACCESSORS
   */
  public String getPublicId() { return _public_id; }
  public String getSystemId() { return _system_id; }

  public int getLineNumber() { return _line_number; }
  public int getColumnNumber() { return _column_number; }

  /*********
   * ACCESS
   */
  public String toString() {
    // Only the line and column appear; the identifiers are left out of the text.
    return ("line=" + _line_number + ", column=" + _column_number);
  }
}
