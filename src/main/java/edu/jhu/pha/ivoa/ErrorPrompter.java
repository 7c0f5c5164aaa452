/*
 * Shows a modal error dialog holding a message, OK and Show Details buttons, and the throwable's
 * stack trace, which starts out hidden. showErrorDialog asks createDialog to build the dialog, and
 * the dialog's ContentPane lays out the message, a nested ControlPanel and spacers. The trace pane
 * is built up front but is only added when Show Details calls ContentPane.showErrorPanel. That
 * method resizes the dialog from getPreferredSize, which switches between two fixed sizes computed
 * in the constructor. main is a small demonstration that throws from a recursive helper.
 */
package edu.jhu.pha.ivoa;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Error handling tools.
 */
public class ErrorPrompter
{
//**************************************************************************
//  PUBLIC STATIC METHODS
//**************************************************************************

  public static void
  main(
    String[]  args
  )
  {
    try
    {
      // Recurses from 0 up to 10 and then throws, so the stack trace holds eleven thrower frames.
      thrower(0);
    }
    catch ( Exception e )
    {
      // A null parent gives a dialog with no owner frame, and the dialog is centred on the screen.
      showErrorDialog(null,"dude, there's a problem.",e);
    }
  }

  /**
   * Show an dialog notifying the user of an error, and providing the
   * stack trace upon request.
   *
   * @param parent The component (if any) which caused the exception to be
   * thrown.
   * @param message The message to present to the user.
   * @param t Throwable object contain information about exception.
   */
  public static void
  showErrorDialog(
    JComponent  parent,
    String      message,
    Throwable   t
  )
  {
    JDialog dialog  = createDialog(parent,message,t);

    // The dialog is modal, so this call blocks until the dialog is hidden, for example by the OK
    // button's dispose.
    dialog.show();
    // Releases the dialog's window resources even when the user closed it with the window frame,
    // which only hides a JDialog by default.
    dialog.dispose();

    dialog  = null;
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
//  PROTECTED STATIC METHODS
//**************************************************************************

  protected static void
  thrower(
    int n
  )
  throws Exception
  {
    // Callers must start at 10 or below, or this base case is never reached.
    if ( n == 10 )
      throw new Exception();

    n++;
    thrower(n);
  }

  protected
  ErrorPrompter()
  {
  }

//**************************************************************************
//  INNER CLASSES
//**************************************************************************

  /**
   * The control panel containing the "OK" and "Show Details" buttons.
   */
  protected static class ControlPanel
    extends JPanel
  {
    /**
     * This nested class shadows the package-level ControlPanel inside ErrorPrompter, so
     * ContentPane gets this two-button version.
     */
    public
    ControlPanel(
      final JDialog dialog
    )
    {
      setLayout(new FlowLayout());

      add(
        new JButton(
          new AbstractAction("OK")
          {
            public void
            actionPerformed(
              ActionEvent e
            )
            {
              // Disposing ends the modal show() that is blocking in showErrorDialog.
              dialog.dispose();
            }
          }
        )
      );

      add(
        new JButton(
          new AbstractAction("Show Details")
          {
            public void
            actionPerformed(
              ActionEvent e
            )
            {
              // The button's own toggle flag decides the new state, and that state is passed to
              // the content pane explicitly so both stay in step.
              _showing  = !_showing;

              ((ContentPane)dialog.getContentPane()).showErrorPanel(_showing);

              ((JButton)e.getSource()).setText(_showing ? "Hide Details" : "Show Details");

              dialog.invalidate();
            }

            protected boolean _showing  = false;
          }
        )
      );

    }
  }

  protected static JDialog
  createDialog(
    Component parent,
    String    message,
    Throwable t
  )
  throws HeadlessException
  {
    // When parent is neither a Frame nor inside one, and also when it is null, frame ends up null
    // and the dialog has no owner.
    Frame frame = (parent instanceof Frame ?
                   (Frame)parent :
                   (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent));

    // The true argument makes the dialog modal, which showErrorDialog relies on to block.
    JDialog dialog  = new JDialog(frame,"Error",true);

    // ContentPane gets the dialog itself so it can resize the dialog when the trace is shown or
    // hidden.
    dialog.setContentPane(new ContentPane(dialog,message,t));
    dialog.pack();

    dialog.setLocationRelativeTo(parent);

    return(dialog);
  }

  protected static class ContentPane
    extends JPanel
  {
    public
    ContentPane(
      JDialog   dialog,
      String    message,
      Throwable t
    )
    {
      // Adds a fixed 10-pixel vertical gap; its zero width leaves the width to the other rows.
      class Spacer extends JComponent
      {
        public Dimension
        getPreferredSize()
        {
          return(getMinimumSize());
        }

        public Dimension
        getMinimumSize()
        {
          return(new Dimension(0,10));
        }
      }

      _dialog = dialog;

      setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

      //  Display message.
      JPanel  messagePanel  = new JPanel(new GridLayout(1,1));

      messagePanel.add(new JLabel(message));

      //  Add OK and Show Details buttons.
      ControlPanel  controlPanel  = new ControlPanel(dialog);

      //  Error report panel for re-sizing requirements.
      StringWriter  str   = new StringWriter();

      // Renders the full stack trace into a string for the read-only text area.
      t.printStackTrace(new PrintWriter(str));
      JTextArea     ta          = new JTextArea(str+"");
      ta.setEditable(false);

      // Built here but not added; showErrorPanel adds or removes it when the user toggles details.
      _errorPanel   = new JScrollPane(ta);
      _errorPanel.setBorder(BorderFactory.createEtchedBorder());

      add(messagePanel);
      add(new Spacer());
      add(controlPanel);
      add(new Spacer());

      //  Construct sizes for with-and-without-error-panel-showing.
      int   width                     = 480;
      // Sums the message row, two 10-pixel spacers and the button row, then adds 10; for example
      // 16 + 20 + 33 + 10 = 79 pixels.
      int   heightWithoutErrorPanel   =
        (int)(
          messagePanel.getPreferredSize().getHeight()
          + 2 * (new Spacer()).getPreferredSize().getHeight()
          + controlPanel.getPreferredSize().getHeight()
        )
        + 10;//  Buttons have "sharp edges" resulting in additional sizing.

      int   heightWithErrorPanel      = 320;

      _sizeWithErrorPanel     = new Dimension(width,heightWithErrorPanel);
      _sizeWithoutErrorPanel  = new Dimension(width,heightWithoutErrorPanel);

      // _showing is still false, so this uses the size without the trace; createDialog packs again
      // after this constructor returns.
      _dialog.setSize(_dialog.getPreferredSize());
      _dialog.validate();
    }

    public Dimension
    getPreferredSize()
    {
      // This switch is what makes each setSize(getPreferredSize()) call in showErrorPanel
      // alternate between the two fixed sizes.
      return(_showing ? _sizeWithErrorPanel : _sizeWithoutErrorPanel);
    }

    public void
    showErrorPanel(
      boolean show
    )
    {
      if ( show )
      {
        // The flag must be set before setSize, or getPreferredSize would still return the size for
        // the previous state.
        _showing  = true;

        // The trace pane is appended last, below the bottom spacer.
        add(_errorPanel);
        _dialog.setSize(_dialog.getPreferredSize());
        _dialog.validate();
      }
      else
      {
        _showing  = false;

        remove(_errorPanel);
        _dialog.setSize(_dialog.getPreferredSize());
        _dialog.validate();
      }
    }

    protected boolean               _showing              = false;
    protected JDialog               _dialog;
    protected JComponent            _errorPanel;
    protected Dimension             _sizeWithErrorPanel;
    protected Dimension             _sizeWithoutErrorPanel;
  }
}
