package edu.jhu.pha.ivoa;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.us_vo.www.SimpleResource;

class ConeInputPanel
  extends JPanel
{
//**************************************************************************
//  CONSTRUCTORS
//**************************************************************************

  public
  ConeInputPanel(
    SimpleResource[]  services,
    SimpleResource[]  siapServices
  )
  {
    //---------------------------------------------------------------------
    //  Add services to populate lists with.
    //---------------------------------------------------------------------

    if ( services != null )
    {
      for ( int i = 0; i < services.length; i++ )
      {
        String  shortName   = services[i].getShortName();

        shortName  = (shortName == null ? "" : shortName.trim());

        _services.put(
          shortName
          + " - "
          + services[i].getTitle(),
          services[i]
        );
      }
    }

    if ( siapServices != null )
    {
      for ( int i = 0; i < siapServices.length; i++ )
      {
        String  shortName   = siapServices[i].getShortName();

        shortName  = (shortName == null ? "" : shortName.trim());

        _siapServices.put(
          shortName
          + " - "
          + siapServices[i].getTitle(),
          siapServices[i]
        );
      }
    }

    //---------------------------------------------------------------------
    //  Create GUI panel.
    //---------------------------------------------------------------------

    initPanel();
  }

//**************************************************************************
//  PUBLIC INSTANCE METHODS
//**************************************************************************

  public SimpleResource[]
  getServices()
  {
    List  resourceList  = new ArrayList();

    Object[]  keys      = _serviceList.getSelectedValues();
    int       numKeys   = keys.length;

    for ( int i = 0; i < numKeys; i++ )
    {
      resourceList.add(_services.get(keys[i]));
    }

    return (SimpleResource[])resourceList.toArray(new SimpleResource[0]);
  }


  public SimpleResource[]
  getSIAPServices()
  {
    List  resourceList  = new ArrayList();

    Object[]  keys      = _siapServiceList.getSelectedValues();
    int       numKeys   = keys.length;

    for ( int i = 0; i < numKeys; i++ )
    {
      resourceList.add(_siapServices.get(keys[i]));
    }

    return (SimpleResource[])resourceList.toArray(new SimpleResource[0]);
  }


  /**
   * Generate cone search query URL's based on the current state of the
   * GUI panel.
   *
   * @return Array of URL's corresponding to the selected cone services,
   *         given the specified RA, Dec, and Radius.
   */
  public NameURLPair[]
  getConeURLs()
  {
    //---------------------------------------------------------------------
    //  Get the selected cone services and the user-specified cone service
    //  parameters.
    //---------------------------------------------------------------------

    SimpleResource[]  services  = getServices();
    double            ra        = getRA();
    double            dec       = getDec();
    double            sr        = getRadius();

    //---------------------------------------------------------------------
    //  Create the URL's.
    //---------------------------------------------------------------------

    String  urlStr  = "";
    String  urlName = "";
    int     i;
    int     numURLs = services.length;
    List    urlList = new ArrayList();

    for ( i = 0; i < numURLs; i++ )
    {
      urlName = java.util.Objects.toString(services[i].getShortName(), "").trim().replaceAll("\\s+","_")
                + "-RA_" + ra
                + "-Dec_" + dec
                + "-Radius_" + sr;
      urlStr  = services[i].getServiceURL();

      //  Check if this urlString already has a GET query string.  If not,
      //  add "?" to signal start of query string.
      if ( urlStr.indexOf('?') == -1 )
      {
        urlStr  = urlStr + "?";
      }

      //  Add query parameters after the '&' character, if necessary.
      urlStr
        = urlStr
        + ((urlStr.endsWith("?") || urlStr.endsWith("&") ? "" : "&") )
        + "RA=" + ra
        + "&DEC=" + dec
        + "&SR=" + sr;

      try
      {
        urlList.add(
          new NameURLPair(
            urlName,
            new URL(
              urlStr.replaceAll("\\s+","%20")
            )
          )
        );
      }
      catch ( MalformedURLException e )
      {
        ErrorPrompter.showErrorDialog(
          null,
          "Malformed URL: "
          + urlStr
          + ".  Skipping.",
          e
        );
      }
    }

    return (NameURLPair[])urlList.toArray(new NameURLPair[0]);
  }













  /**
   * Generate SIAP query URL's based on the current state of the
   * GUI panel.
   *
   * @return Array of URL's corresponding to the selected SIAP services,
   *         given the specified RA, Dec, and Radius.
   */
  public NameURLPair[]
  getSIAPURLs()
  {
    //---------------------------------------------------------------------
    //  Get the selected SIAP services and the user-specified
    //  parameters.
    //---------------------------------------------------------------------

    SimpleResource[]  services  = getSIAPServices();
    double            ra        = getRA();
    double            dec       = getDec();
    double            sr        = getRadius();

    //---------------------------------------------------------------------
    //  Create the URL's.
    //---------------------------------------------------------------------

    String  urlStr  = "";
    String  urlName = "";
    int     i;
    int     numURLs = services.length;
    List    urlList = new ArrayList();

    for ( i = 0; i < numURLs; i++ )
    {
      urlName = java.util.Objects.toString(services[i].getShortName(), "").trim().replaceAll("\\s+","_")
                + "-"
                + "SIAP-RA_" + ra
                + "-Dec_" + dec
                + "-Radius_" + sr;
      urlStr  = services[i].getServiceURL();

      //  Check if this urlString already has a GET query string.  If not,
      //  add "?" to signal start of query string.
      if ( urlStr.indexOf('?') == -1 )
      {
        urlStr  = urlStr + "?";
      }

      //  Add query parameters after the '&' character, if necessary.
      urlStr
        = urlStr
        + ((urlStr.endsWith("?") || urlStr.endsWith("&") ? "" : "&") )
        + "POS=" + ra
        + "," + dec
        + "&SIZE=" + (2 * sr);

      try
      {
        urlList.add(
          new NameURLPair(
            urlName,
            new URL(
              urlStr.replaceAll("\\s+","%20")
            )
          )
        );
      }
      catch ( MalformedURLException e )
      {
        ErrorPrompter.showErrorDialog(
          null,
          "Malformed URL: "
          + urlStr
          + ".  Skipping.",
          e
        );
      }
    }

    return (NameURLPair[])urlList.toArray(new NameURLPair[0]);
  }


  /**
   * Determine whether user indicated that images for cone searches
   * should be pre-fetched.
   *
   * @return <CODE>true</CODE> if selected, <CODE>false</CODE> if not.
   */
  public boolean
  prefetchImages()
  {
    return(_prefetchCheckBox.isSelected());
  }

  /**
   * Get user-specified RA value from panel.
   *
   * @return Current value of RA in GUI.
   */
  public double
  getRA()
  {
    return(((Number)_raSpinner.getValue()).doubleValue());
  }


  /**
   * Get user-specified Dec value from panel.
   *
   * @return Current value of Dec in GUI.
   */
  public double
  getDec()
  {
    return(((Number)_decSpinner.getValue()).doubleValue());
  }


  /**
   * Get user-specified Radius value from panel.
   *
   * @return Current value of Radius in GUI.
   */
  public double
  getRadius()
  {
    return(((Number)_radiusSpinner.getValue()).doubleValue());
  }


  /**
   * Static revision string.
   */
  public static String
  revision()
  {
    return("$Revision: 1.3 $");
  }

//**************************************************************************
//  PROTECTED METHODS
//**************************************************************************

  protected
  ConeInputPanel()
  {
  }

  /**
   * Initialize the GUI panel.
   */
  protected void
  initPanel()
  {
    //---------------------------------------------------------------------
    //  Setup JList's.
    //---------------------------------------------------------------------

    _serviceList      = new JList(_services.keySet().toArray());
    _serviceList.setVisibleRowCount(5);

    _siapServiceList      = new JList(_siapServices.keySet().toArray());
    _siapServiceList.setVisibleRowCount(5);


    //---------------------------------------------------------------------
    //  Setup container panel and layout.
    //---------------------------------------------------------------------

    setBorder(BorderFactory.createEtchedBorder());

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    //---------------------------------------------------------------------
    //  Add GUI components.
    //---------------------------------------------------------------------

    JPanel  row;

    row = new JPanel(new FlowLayout());
    row.add(new JLabel("Cone Service: "));
    row.add(new JScrollPane(_serviceList));
    add(row);

    row = new JPanel(new FlowLayout());
    row.add(new JLabel("SIAP Service: "));
    row.add(new JScrollPane(_siapServiceList));
    add(row);

    row = new JPanel(new FlowLayout());
    row.add(_prefetchCheckBox);
    add(row);

    row = new JPanel(new FlowLayout());
    row.add(new JLabel("RA: "));
    row.add(_raSpinner);
    add(row);

    row = new JPanel(new FlowLayout());
    row.add(new JLabel("Dec: "));
    row.add(_decSpinner);
    add(row);

    row = new JPanel(new FlowLayout());
    row.add(new JLabel("Radius: "));
    row.add(_radiusSpinner);
    add(row);

    //---------------------------------------------------------------------
    //  Set default values.
    //---------------------------------------------------------------------

    _raSpinner.setValue(new Double(0.0));
    _decSpinner.setValue(new Double(0.0));
    _radiusSpinner.setValue(new Double(0.0));
  }

  protected void
  resetMaxSR(
    double  maxSR
  )
  {
  }

//**************************************************************************
//  INNER CLASSES
//**************************************************************************

  protected class MySpinner
    extends JSpinner
  {
    public
    MySpinner(
      SpinnerModel  model
    )
    {
      super(model);

      DecimalFormat df
        = ((NumberEditor)getEditor()).getFormat();

      df.setDecimalSeparatorAlwaysShown(true);
      df.setMinimumFractionDigits(3);
    }

    public Dimension
    getPreferredSize()
    {
      Dimension result  = super.getPreferredSize();

      result.width  -=
        ((NumberEditor)getEditor()).getTextField().getPreferredSize().width;
      result.width  += TEXT_WIDTH;

      return(result);
    }
  }

//**************************************************************************
//  PROTECTED DATA MEMBERS
//**************************************************************************
  /**
   * Typical width of numerical text fields in GUI elements,
   * for which preferred size will be re-set.
   */
  protected final int   TEXT_WIDTH  = (new JTextField("0000.000")).getPreferredSize().width;

  /**
   * GUI component for selected available cone services.
   */
  protected JList       _serviceList;

  /**
   * GUI component for selected available SIAP services.
   */
  protected JList       _siapServiceList;

  /**
   * GUI component for specifying whether to pre-fetch image data.
   */
  protected final JCheckBox _prefetchCheckBox     = new JCheckBox("Pre-fetch Images");

  /**
   * GUI component for RA text field.
   */
  protected final JSpinner  _raSpinner            = new MySpinner(new SpinnerNumberModel(0.001,0.0,360.0,0.25));

  /**
   * GUI component for Dec text field.
   */
  protected final JSpinner  _decSpinner           = new MySpinner(new SpinnerNumberModel(0.001,-90.0,90.0,0.25));

  /**
   * GUI component for Radius text field.
   */
  protected final JSpinner  _radiusSpinner        = new MySpinner(new SpinnerNumberModel(0.001,0.0,90.0,0.25));

  /**
   * Map from cone service UI names to actual services.
   * User selects UI names which are selected in GUI elements.
   */
  protected final Map       _services             = new TreeMap();

  /**
   * Map from SIAP service UI names to actual services.
   * User selects UI names which are selected in GUI elements.
   */
  protected final Map       _siapServices             = new TreeMap();
}
