package oracle.olap.awm.calcxml;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

/*
 * A label drawn as a link inside a calc sentence. A mouse click, or Enter or Space while it has
 * the focus, tells its listeners, passing the CalcParam it belongs to.
 */
public class HyperLabel extends JLabel {
    private CalcParam calcParam;
    private List listeners = new ArrayList();

    public HyperLabel(CalcParam calcParam, String text) {
        super(text);
        this.calcParam = calcParam;
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setFocusable(true);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                fireAction();
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    fireAction();
                }
            }
        });
    }

    public void addActionListener(HyperLabelActionListener listener) {
        listeners.add(listener);
    }

    /* Drops all listeners. */
    protected void removeActionListeners() {
        listeners.clear();
    }

    private void fireAction() {
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
            ((HyperLabelActionListener)it.next()).actionPerformed(calcParam, getText());
        }
    }
}
