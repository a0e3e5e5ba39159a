package oracle.olap.awm.calcxml;

import javax.swing.ComboBoxModel;

import oracle.dss.datautil.gui.hierLevel.HyperLinkCombo;

/*
 * The link combo of a calc sentence for a measure; its last entry opens the full measure list.
 */
public class HyperLinkMeasureCombo extends HyperLinkCombo {
    public HyperLinkMeasureCombo(ComboBoxModel model) {
        super(model);
    }
}
