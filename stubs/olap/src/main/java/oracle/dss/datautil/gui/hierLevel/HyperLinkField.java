/*
 * Stand-in for the hierarchy/level GUI kit's link-style field: holds a text field, drawn with
 * an underline only, for use inside a sentence.
 */
package oracle.dss.datautil.gui.hierLevel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HyperLinkField extends JPanel {
    public HyperLinkField(JTextField field) {
        super(new BorderLayout());
        setOpaque(false);
        field.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLUE));
        field.setForeground(Color.BLUE);
        add(field, BorderLayout.CENTER);
    }
}
