/*
 * Shows a two-row radio choice between the CONE and CAS services and publishes the choice as the
 * bound "Service" property. The constructor stores CONE before building the buttons. Each button's
 * action calls setService, which stores the new int and fires a change through a private
 * PropertyChangeSupport, and getService reads the stored value. The add and remove listener
 * methods are overridden so listeners go to that support object rather than the component's own.
 */
package edu.jhu.pha.ivoa;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ServicePanel extends JPanel
{
    public static final String SERVICE_PROPERTY = "Service";
    /**
     * Service codes are plain ints, and CONE matches the int default 0.
     */
    public static final int CONE = 0;
    public static final int CAS = 1;

    protected int _service;
    protected PropertyChangeSupport _pcs;

    public ServicePanel() {
        super(new GridLayout(2,1));
        setBorder(BorderFactory.createEtchedBorder());
        _pcs = new PropertyChangeSupport(this);
        // This runs before any listener can be registered, and its old and new values are both 0,
        // so PropertyChangeSupport sends no event here.
        setService(CONE);
        initPanel();
    }
    public ServicePanel(PropertyChangeListener listener) {
        this();
        // The listener is added only after this() has finished, so it sees later changes only,
        // never the initial CONE value.
        addPropertyChangeListener(listener);
    }
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _pcs.addPropertyChangeListener(listener);
    }
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _pcs.removePropertyChangeListener(listener);
    }
    public int getService() { return _service; }
    public static String revision() { return "$Revision: 1.2 $"; }

    protected void initPanel() {
        JRadioButton coneButton = new JRadioButton(
              new AbstractAction("CONE") {
                    // Clicking the already selected button calls setService with an equal value,
                    // and the support object drops events whose old and new values are equal.
                    public void actionPerformed(ActionEvent e) {
                        setService(CONE);
                    }
                });
        JRadioButton casButton = new JRadioButton(
                new AbstractAction("CAS (VOTable output)") {
                    public void actionPerformed(ActionEvent e) {
                        setService(CAS);
                    }
                });
        ButtonGroup serviceButtons = new ButtonGroup();
        serviceButtons.add(coneButton);
        serviceButtons.add(casButton);
        // Selecting the button from code fires no action event, so this only aligns the display
        // with the CONE value already stored.
        coneButton.setSelected(true);
        JPanel conePanel = new JPanel();
        conePanel.setLayout(new BoxLayout(conePanel, BoxLayout.X_AXIS));
        conePanel.add(coneButton);
        JPanel casPanel = new DisablerPanel();
        casPanel.setLayout(new BoxLayout(casPanel, BoxLayout.X_AXIS));
        casPanel.add(casButton);
        casPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        casButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(conePanel);
        add(casPanel);
    }

    protected void setService(int service) { setService(service, true); }
    /**
     * Moving from CONE to CAS fires "Service" with old value 0 and new value 1. Passing false
     * updates the stored value without notifying anyone.
     */
    protected void setService(int service, boolean firePropertyChange) {
        int oldValue = getService();
        _service = service;
        if (firePropertyChange) {
            _pcs.firePropertyChange(SERVICE_PROPERTY, oldValue, service);
        }
    }
}
