package oracle.olap.awm.calcxml;

/*
 * Told when a HyperLabel is activated.
 */
public interface HyperLabelActionListener {
    /*
     * @param source the CalcParam of the label
     * @param text the label text
     */
    void actionPerformed(Object source, String text);
}
