package edu.jhu.pha.ivoa;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel whose enabled state reaches the components it holds: enabling or disabling it enables or
 * disables each of them too.
 */
class DisablerPanel extends JPanel
{
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
    }
    public static String revision() { return "$Revision: 1.1 $"; }
}
