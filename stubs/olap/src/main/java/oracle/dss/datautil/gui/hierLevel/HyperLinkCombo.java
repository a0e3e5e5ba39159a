/*
 * Stand-in for the hierarchy/level GUI kit's link-style combo box: a combo drawn without a
 * border, in link colour, for use inside a sentence.
 */
package oracle.dss.datautil.gui.hierLevel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class HyperLinkCombo extends JComboBox {
    public HyperLinkCombo(ComboBoxModel model) {
        super(model);
        setBorder(BorderFactory.createEmptyBorder());
        setForeground(Color.BLUE);
    }
}
