package oracle.olap.awm.calcxml;

import javax.swing.ComboBoxModel;

import oracle.dss.datautil.gui.hierLevel.HyperLinkCombo;

/*
 * The link combo of a calc sentence for a dimension member; its last entry opens the member chooser.
 */
public class HyperLinkDimensionMemberCombo extends HyperLinkCombo {
    public HyperLinkDimensionMemberCombo(ComboBoxModel model) {
        super(model);
    }
}
