/*
 * A Swing panel with one scrollable text area where the user types a CAS query. getQuery
 * URL-encodes that text as UTF-8, and getCASURLs appends it as an sqlcmd parameter to the fixed
 * CAS_URL, giving at most one named URL pair. Failures are shown through ErrorPrompter dialogs and
 * produce a null or empty result instead of an exception.
 */
package edu.jhu.pha.ivoa;

import java.awt.GridLayout;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class CASInputPanel
  extends JPanel
{
//**************************************************************************
//  PUBLIC STATIC DATA MEMBERS
//**************************************************************************

  public static final String CAS_URL = "http://voservices.net/" +
                                       "CasService/ws_v1_0/" +
                                       "CasService.asmx/" +
                                       "GetVoTable?";
//**************************************************************************
//  CONSTRUCTORS
//**************************************************************************

  public
  CASInputPanel()
  {
    //---------------------------------------------------------------------
    //  Construct superclass.
    //---------------------------------------------------------------------

    super(new GridLayout(1,1));


    // Field initializers run after super() returns, so _queryField already exists when it is
    // wrapped in the scroll pane here.
    add(new JScrollPane(_queryField));
  }

//**************************************************************************
//  PUBLIC INSTANCE METHODS
//**************************************************************************

  public String
  getQuery()
  {
    String  result  = null;

    try
    {
      // Form encoding turns spaces into '+' and escapes reserved characters, so "select top 1"
      // becomes "select+top+1".
      result  = URLEncoder.encode(_queryField.getText(),"UTF-8");
    }
    catch ( UnsupportedEncodingException e )
    {
      ErrorPrompter.showErrorDialog(null,"Problem encoding CAS query.",e);
      // A null result tells getCASURLs to build no URL at all.
      result  = null;
    }

    return(result);
  }

  public NameURLPair[]
  getCASURLs()
  {
    String  query   = getQuery();

    // Starts as a zero-length array, so callers can loop over the result without a null check when
    // encoding fails.
    NameURLPair[] result  = new NameURLPair[0];

    if ( query != null )
    {
      // For query text "a b" this yields "sqlcmd=a+b", which is appended directly after the '?'
      // that ends CAS_URL.
      String  queryStr  = "sqlcmd="+query;

      List  list  = new ArrayList();

      try
      {
        list.add(
          new NameURLPair(
            "CAS",
            new URL(
              CAS_URL
              + queryStr
            )
          )
        );
      }
      catch ( MalformedURLException e )
      {
        // The failed URL is reported and skipped, so the list stays empty and the returned array
        // has length zero.
        ErrorPrompter.showErrorDialog(
          null,
          "Malformed URL: "
          + CAS_URL
          + queryStr
          + ".  Skipping.",
          e
        );
      }

      // The list holds zero or one entry, and the result array has the same length.
      result  = (NameURLPair[])list.toArray(new NameURLPair[0]);
    }

    return(result);
  }





  public static String
  revision()
  {
    return("$Revision: 1.3 $");
  }

//**************************************************************************
//  PROTECTED DATA MEMBERS
//**************************************************************************

  /**
   * CAS query text field.
   */
  protected final JTextArea _queryField     = new JTextArea();
}
