package oracle.olap.awm.calcxml;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/*
 * The dimension combo of the plain param form; choosing a dimension refills the lists that
 * follow it.
 */
public class DimensionComboBox extends JComboBox {
    public DimensionComboBox(ComboBoxModel model) {
        super(model);
    }
}
