package oracle.olap.awm.calcxml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dss.datautil.gui.hierLevel.HyperLinkField;

/*
 * The link field of a calc sentence for a number. The listener stays on the field's document
 * when the document is replaced.
 */
public class HyperLinkField2 extends HyperLinkField {

    public HyperLinkField2(NumberTextField field, final DocumentListener listener) {
        super(field);
        field.addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getOldValue() != null) {
                    ((Document)e.getOldValue()).removeDocumentListener(listener);
                }
                if (e.getNewValue() != null) {
                    ((Document)e.getNewValue()).addDocumentListener(listener);
                }
            }
        });
    }
}
