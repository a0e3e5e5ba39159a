package oracle.olap.awm.calcxml;

import javax.swing.ComboBoxModel;

import oracle.dss.datautil.gui.hierLevel.HyperLinkCombo;

/*
 * The link combo of a calc sentence for a dimension; choosing one refills the hierarchy, level and attribute lists.
 */
public class HyperLinkDimensionCombo extends HyperLinkCombo {
    public HyperLinkDimensionCombo(ComboBoxModel model) {
        super(model);
    }
}
