package edu.jhu.pha.ivoa;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel with OK and Cancel buttons.  Map events from these buttons to
 * comamnds among the class publics.
 */
public class ControlPanel
  extends JPanel
  implements ActionListener
{
//**************************************************************************
//  PUBLIC STATIC DATA MEMBERS
//**************************************************************************
  /**
   * Command string for OK button.
   */
  public static final String OK_COMMAND       = "OK";

  /**
   * Command string for cancel button.
   */
  public static final String CANCEL_COMMAND   = "Cancel";

//**************************************************************************
//  CONSTRUCTORS
//**************************************************************************

  /**
   * Construct a default ControlPanel.
   */
  public
  ControlPanel()
  {
    //---------------------------------------------------------------------
    //  Setup layout.
    //---------------------------------------------------------------------

    setLayout(new FlowLayout());

    //---------------------------------------------------------------------
    //  Setup buttons.
    //---------------------------------------------------------------------
    
    _okButton.addActionListener(this);
    _cancelButton.addActionListener(this);
    
    //---------------------------------------------------------------------
    //  Add components.
    //---------------------------------------------------------------------
    
    add(_okButton);
    add(_cancelButton);
  }
  
  /**
   * Create a ControlPanel with the specified ActionListener as its listener.
   */
  public
  ControlPanel(
    ActionListener  listener
  )
  {
    //---------------------------------------------------------------------
    //  Construct defaults.
    //---------------------------------------------------------------------
    
    this();
    
    //---------------------------------------------------------------------
    //  Set specified listener.
    //---------------------------------------------------------------------
    
    addActionListener(listener);
  }

//**************************************************************************
//  PUBLIC INSTANCE METHODS
//**************************************************************************
  
  //-----------------------------------------------------------------------
  //  Feed through button events, with command set to that of the class-level
  //  commands.
  //-----------------------------------------------------------------------
  
  /**
   * Handle button events.
   */
  public void
  actionPerformed(
    ActionEvent e
  )
  {
    ActionListener      listener;
    
    for ( Iterator i = _listeners.iterator(); i.hasNext(); )
    {
      listener  = (ActionListener)i.next();
      
      listener.actionPerformed(
        new ActionEvent(
          this,
          e.getID(),
          e.getActionCommand()
        )
      );
    }
  }
  
  /**
   * Add an ActionListener to be notified when a button is selected.
   */
  public void
  addActionListener(
    ActionListener listener
  )
  {
    _listeners.add(listener);
  }

  /**
   * Remove an ActionListener from notification when a button is selected.
   */
  public void
  removeActionListener(
    ActionListener listener
  )
  {
    _listeners.remove(listener);
  }

  /**
   * Static revision string.
   */
  public static String
  revision()
  {
    return("$Revision: 1.2 $");
  }

//**************************************************************************
//  PROTECTED DATA MEMBERS
//**************************************************************************
  
  /**
   * The OK button.
   */
  protected final JButton   _okButton     = new JButton(OK_COMMAND);
  
  /**
   * The cancel button.
   */
  protected final JButton   _cancelButton = new JButton(CANCEL_COMMAND);
  
  /**
   * Listeners to be notified of button selection.
   */
  protected final List      _listeners    = new ArrayList();
}
