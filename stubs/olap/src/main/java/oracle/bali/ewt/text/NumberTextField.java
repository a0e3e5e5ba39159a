/*
 * Stand-in for the widget kit's number field: a text field whose document refuses any edit that
 * would leave text other than a whole number (or, with setDecimal(true), a decimal number).
 */
package oracle.bali.ewt.text;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class NumberTextField extends JTextField {
    private boolean decimal;

    public NumberTextField(Integer value, int columns) {
        super(columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
                if (accepts(result)) {
                    fb.replace(offset, length, text, attrs);
                }
            }

            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                replace(fb, offset, length, "", null);
            }
        });
        if (value != null) {
            setText(value.toString());
        }
    }

    public void setDecimal(boolean decimal) {
        this.decimal = decimal;
    }

    /** Text while typing: empty, a sign alone, or a number (decimal point allowed when decimal). */
    private boolean accepts(String text) {
        return text.matches(decimal ? "-?\\d*(\\.\\d*)?" : "-?\\d*");
    }
}
