package oracle.olap.awm.calcxml;

import javax.swing.ComboBoxModel;

import oracle.dss.datautil.gui.hierLevel.HyperLinkCombo;

/*
 * The link combo of a calc sentence for a hierarchy; choosing one refills the hierarchy level lists.
 */
public class HyperLinkHierarchyCombo extends HyperLinkCombo {
    public HyperLinkHierarchyCombo(ComboBoxModel model) {
        super(model);
    }
}
