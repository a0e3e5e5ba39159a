package oracle.olap.awm.calcxml;

/*
 * A qualify link of a calc sentence that the qualify check box shows or hides.
 */
public class HyperLabelMenu extends HyperLabel {

    public HyperLabelMenu(CalcParam calcParam, String text) {
        super(calcParam, text);
    }

    /* Releases the listeners when the panel is closed. */
    public void cleanup() {
        removeActionListeners();
    }
}
