/*
 * Drives TemplateUI on a SampleCalcManager and checks both the Swing controls it builds and the
 * expressions it derives. Tests find controls by type and position through a depth-first walk of
 * the panel, so indexes follow layout order. texts flattens a panel into one comparable line.
 * Dialogs are answered by queueing replies on mgr.answers before the click or selection that opens
 * them. JUnit creates a new instance per test, so each test gets fresh mgr and ui fields.
 */
package oracle.olap.awm.calcxml;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.NumberTextField;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;

import org.junit.jupiter.api.Test;

/* The jobs of TemplateUI, run headless on the sample metadata and templates. */
class TemplateUITest {
    static {
        // Set in a static block so that it takes effect before the field initializers below create
        // any Swing component.
        System.setProperty("java.awt.headless", "true");
    }

    final SampleCalcManager mgr = new SampleCalcManager();
    /**
     * The calc list holds priorPeriod next to percentChange, whose dependent is named
     * PRIOR_PERIOD.
     */
    final TemplateUI ui = new TemplateUI(mgr, Arrays.asList(SampleCalcManager.priorPeriod(), SampleCalcManager.percentChange()));

    /**
     * Walks pre-order and depth-first: a match is listed before its own descendants, and siblings
     * follow in getComponents order. This fixes the indexes the tests use.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static List<Object> items(JComboBox combo) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    /**
     * Writes one entry per direct child, each ended by '|'. A label gives its text and a combo its
     * selection in brackets. Any other child gives the first text field inside it, so it must hold
     * one. A hidden child gives an empty entry but keeps its '|', so positions line up and '||'
     * marks a hidden control.
     */
    static String texts(JPanel panel) {
        StringBuilder sb = new StringBuilder();
        for (Component c : panel.getComponents()) {
            String t = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JComboBox ? "[" + ((JComboBox) c).getSelectedItem() + "]"
                : find((Container) c, JTextField.class).get(0).getText();
            sb.append(c.isVisible() ? t : "").append('|');
        }
        return sb.toString();
    }

    /**
     * Dispatches a single synthetic click at (1,1) straight to the label, so its mouse listeners
     * run synchronously without a screen.
     */
    static void click(JLabel link) {
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    @Test
    void showsTemplateAsSentenceAndResolvesExpression() {
        Calc calc = SampleCalcManager.movingAverage();
        JPanel panel = ui.getHyperPanel(calc);
        // The expected line holds the label runs, the measure link, its qualify link (...), the
        // NUMBER field with its default 1, and combos for the time dimension and the hier param's
        // hierarchy.
        assertEquals(" Moving average of |Sales|(...)| over |1| periods of |[Time]|in hierarchy |[Calendar]|", texts(panel));
        // SALES resolves to its cube-qualified name, the hierarchy to dimension.hierarchy and
        // NUMBER to its default 1.
        assertEquals("AVG(SALES_CUBE.SALES) OVER HIERARCHY (TIME.CALENDAR BETWEEN 1 PRECEDING AND CURRENT MEMBER WITHIN LEVEL)", ui.getExpression(calc));
    }

    @Test
    void changingDimensionAndHierarchyRefillsDependentLists() {
        Calc calc = SampleCalcManager.share();
        JPanel panel = ui.getHyperPanel(calc);
        List<JComboBox> combos = find(panel, JComboBox.class);
        // Indexes follow layout: measure, dimension, hierarchy and share_of list, then the level
        // combo for the share_of level item. That combo is filled even while hidden.
        JComboBox dim = combos.get(1), hier = combos.get(2), level = combos.get(4);
        assertEquals(List.of("All Products", "Category"), items(level));
        int before = mgr.changes;
        // Changing the dimension refills the hierarchy and level combos. Choosing FISCAL then
        // narrows the levels to its two.
        dim.setSelectedItem("Time");
        assertEquals(List.of("Calendar", "Fiscal"), items(hier));
        assertEquals(List.of("All Years", "Year", "Quarter"), items(level));
        hier.setSelectedItem("Fiscal");
        assertEquals(List.of("All Years", "Year"), items(level));
        assertTrue(mgr.changes > before);
        // share_of is still on its first item, TOTAL.
        assertEquals("SHARE(SALES_CUBE.SALES OF HIERARCHY TIME.FISCAL TOTAL)", ui.getExpression(calc));
    }

    @Test
    void picksMeasureFromFullListAndThroughLink() {
        Calc calc = SampleCalcManager.share();
        JComboBox measures = find(ui.getHyperPanel(calc), JComboBox.class).get(0);
        // PROFIT is added after the panel is built, so the test reaches it through the More
        // Measures... entry, whose dialog takes the queued ID.
        new MdmBaseMeasure(mgr.cube, "PROFIT", "Profit");
        // Queued before the selection because the dialog runs inside setSelectedItem.
        mgr.answers.add("SALES_CUBE.PROFIT");
        measures.setSelectedItem("More Measures...");
        assertEquals("Profit", measures.getSelectedItem());
        assertEquals("SHARE(SALES_CUBE.PROFIT OF HIERARCHY PRODUCT.STANDARD TOTAL)", ui.getExpression(calc));

        Calc avg = SampleCalcManager.movingAverage();
        JPanel panel = ui.getHyperPanel(avg);
        // Link 0 is the measure and link 1 its qualifier. Qualifying first and then switching the
        // measure checks that the new measure resets the qualifier to (...).
        List<HyperLabel> links = find(panel, HyperLabel.class);
        mgr.answers.add(Map.of("PRODUCT", "HARDWARE"));
        click(links.get(1));
        mgr.answers.add("SALES_CUBE.UNITS");
        click(links.get(0));
        assertEquals("Units", links.get(0).getText());
        assertEquals("(...)", links.get(1).getText());
        assertTrue(ui.getExpression(avg).startsWith("AVG(SALES_CUBE.UNITS) OVER"));
    }

    @Test
    void qualifiesMeasureByItsNonTimeDimensions() {
        Calc calc = SampleCalcManager.movingAverage();
        HyperLabel qualify = find(ui.getHyperPanel(calc), HyperLabel.class).get(1);
        // TIME is in the answer, but qualify drops time dimensions for a TIME_MEASURE, so only
        // PRODUCT reaches the label and the expression.
        mgr.answers.add(Map.of("PRODUCT", "HARDWARE", "TIME", "CY2024"));
        click(qualify);
        assertEquals("(PRODUCT: Hardware)", qualify.getText());
        assertTrue(ui.getExpression(calc).startsWith("AVG(SALES_CUBE.SALES[PRODUCT = 'HARDWARE']) OVER"));
    }

    @Test
    void choosingMemberEntryAsksForMember() {
        Calc calc = SampleCalcManager.share();
        JPanel panel = ui.getHyperPanel(calc);
        JComboBox shareOf = find(panel, JComboBox.class).get(3);
        // Picking the member item opens the member dialog at once, and it takes HARDWARE. The
        // member link, link 1 after the qualify link, then reopens the dialog for SOFTWARE.
        mgr.answers.add("HARDWARE");
        shareOf.setSelectedItem("the member");
        assertEquals("SHARE(SALES_CUBE.SALES OF HIERARCHY PRODUCT.STANDARD MEMBER 'HARDWARE')", ui.getExpression(calc));
        HyperLabel member = find(panel, HyperLabel.class).get(1);
        assertTrue(member.isVisible());
        mgr.answers.add("SOFTWARE");
        click(member);
        assertTrue(ui.getExpression(calc).endsWith("MEMBER 'SOFTWARE')"));
        shareOf.setSelectedItem("the level");
        // The level item takes the first level of STANDARD, TOTAL.
        assertEquals("SHARE(SALES_CUBE.SALES OF HIERARCHY PRODUCT.STANDARD LEVEL PRODUCT.TOTAL)", ui.getExpression(calc));
    }

    @Test
    void listChoiceShowsOnlyTheDependentItNamesAndValueLabelsFollowTheirParam() {
        // {VALUE:LIST} echoes the selection of the first LIST param and {VALUE:LIST:2} the
        // second's.
        Calc calc = new Calc("SHARE", "Share of {MEASURE_LIST} in {DIMENSION} hierarchy {HIERARCHY} as a share of {share_of} ({VALUE:LIST}) sorted {order} ({VALUE:LIST:2})",
            "SHARE({MEASURE_LIST} OF HIERARCHY {HIERARCHY} {share_of}) {order}",
            List.of(SampleCalcManager.share().getParam("share_of"),
                SampleCalcManager.param("order", "LIST", new Item("ascending", "ASC", ""), new Item("descending", "DESC", ""))), List.of());
        JPanel panel = ui.getHyperPanel(calc);
        JComboBox shareOf = find(panel, JComboBox.class).get(3), order = find(panel, JComboBox.class).get(5);
        String head = " Share of |[Sales]|(...)| in |[Product]| hierarchy |[Standard]| as a share of |";
        // With the total chosen, both dependent slots, the level combo and the member link, are
        // hidden, which gives '||'. The member item shows only the link, and the level item only
        // the combo.
        assertEquals(head + "[the total]||| (|the total|) sorted |[ascending]| (|ascending|)|", texts(panel));
        mgr.answers.add("HARDWARE");
        shareOf.setSelectedItem("the member");
        assertEquals(head + "[the member]||(...)| (|the member|) sorted |[ascending]| (|ascending|)|", texts(panel));
        shareOf.setSelectedItem("the level");
        order.setSelectedItem("descending");
        assertEquals(head + "[the level]|[All Products]|| (|the level|) sorted |[descending]| (|descending|)|", texts(panel));
    }

    @Test
    void eachInstanceKeepsItsOwnManagerAndItsCheckBoxTogglesItsQualifyLinks() {
        // A second manager with an extra PROFIT measure. This ui's measure list must not show it,
        // and cleanup of the other instance must leave this instance's qualify link working.
        SampleCalcManager otherMgr = new SampleCalcManager();
        new MdmBaseMeasure(otherMgr.cube, "PROFIT", "Profit");
        TemplateUI other = new TemplateUI(otherMgr, List.of());
        Calc calc = SampleCalcManager.share();
        JPanel panel = ui.getHyperPanel(calc);
        assertEquals(List.of("Sales", "Units", "Cost", "More Measures..."), items(find(panel, JComboBox.class).get(0)));
        HyperLabel qualify = find(panel, HyperLabel.class).get(0);
        JCheckBox box = ui.getQualifyCheckBox();
        // The check box hides and then reshows this instance's qualify links.
        box.doClick();
        assertFalse(qualify.isVisible());
        box.doClick();
        assertTrue(qualify.isVisible());
        other.getHyperPanel(SampleCalcManager.share());
        other.cleanup();
        mgr.answers.add(Map.of("PRODUCT", "HARDWARE"));
        click(qualify);
        assertEquals("SHARE(SALES_CUBE.SALES[PRODUCT = 'HARDWARE'] OF HIERARCHY PRODUCT.STANDARD TOTAL)", ui.getExpression(calc));
    }

    @Test
    void typedNumbersAndTextGoIntoExpressionAndNonNumbersAreRefused() throws Exception {
        Calc calc = SampleCalcManager.scaled();
        JPanel panel = ui.getHyperPanel(calc);
        List<JTextField> fields = find(panel, JTextField.class);
        int before = mgr.changes;
        // The text goes in verbatim, and the template supplies the surrounding parentheses.
        fields.get(0).setText("SALES_CUBE.SALES - SALES_CUBE.COST");
        NumberTextField number = (NumberTextField) fields.get(1);
        number.setText("2.5");
        // A letter inserted through the document is refused and 2.5 remains, while the edits still
        // raise the change count.
        number.getDocument().insertString(0, "x", null);
        assertEquals("2.5", number.getText());
        assertTrue(mgr.changes > before);
        assertEquals("(SALES_CUBE.SALES - SALES_CUBE.COST) * 2.5", ui.getExpression(calc));

        // movingAverage's NUMBER field takes whole numbers only, so 6.5 is refused and 6 stays,
        // unlike the DECIMAL_NUMBER field above.
        NumberTextField whole = find(ui.getHyperPanel(SampleCalcManager.movingAverage()), NumberTextField.class).get(0);
        whole.setText("6");
        whole.setText("6.5");
        assertEquals("6", whole.getText());
    }

    @Test
    void plainFormFillsListsFromShownDimensionAndOffersOnlyMeasures() {
        // There is no sentence template, so getParamPanel builds a plain form with two components
        // per param: four params give eight.
        Calc calc = new Calc("RANK", null, "RANK({MEASURE_LIST} BY {DIMENSION} LEVEL {LEVEL} TOP {NUMBER})", List.of(), List.of());
        calc.setCalcParams(new ArrayList(List.of(new CalcParam(mgr, calc, "Measure", CalcParamType.MEASURE_LIST, "MEASURE_LIST"),
            new CalcParam(mgr, calc, "Dimension", CalcParamType.DIMENSION, "DIMENSION"),
            new CalcParam(mgr, calc, "Level", CalcParamType.LEVEL, "LEVEL"), new CalcParam(mgr, calc, "Top", CalcParamType.NUMBER, "NUMBER"))));
        JPanel form = ui.getParamPanel(calc);
        assertEquals(8, form.getComponentCount());
        List<JComboBox> combos = find(form, JComboBox.class);
        // Lists only measures, without the More Measures... entry of the sentence view.
        assertEquals(List.of("Sales", "Units", "Cost"), items(combos.get(0)));
        // Levels come from the dimension shown first, PRODUCT, before any selection.
        assertEquals(List.of("All Products", "Category"), items(combos.get(2)));
        find(form, JTextField.class).get(0).setText("5");
        assertEquals("RANK(SALES_CUBE.SALES BY PRODUCT LEVEL PRODUCT.TOTAL TOP 5)", ui.getExpression(calc));
        combos.get(0).setSelectedItem("Units");
        combos.get(1).setSelectedItem("Time");
        // Choosing TIME refills the level combo from that dimension.
        assertEquals(List.of("All Years", "Year", "Quarter"), items(combos.get(2)));
        combos.get(2).setSelectedItem("Year");
        assertEquals("RANK(SALES_CUBE.UNITS BY TIME LEVEL TIME.YEAR TOP 5)", ui.getExpression(calc));
    }

    @Test
    void producesExpressionFullExpressionAndSqlExpressions() {
        Calc calc = SampleCalcManager.percentChange();
        // the qualification stays in the calc's own expression, not in the dependent's name or the SQL
        mgr.answers.add(Map.of("PRODUCT", "HARDWARE"));
        // Link 1 is the time measure's qualifier.
        click(find(ui.getHyperPanel(calc), HyperLabel.class).get(1));
        assertEquals("(SALES_CUBE.SALES[PRODUCT = 'HARDWARE'] - SALES_CUBE.SALES_PRIOR_1) / SALES_CUBE.SALES_PRIOR_1", ui.getExpression(calc));
        // The quoted form joins the cube and dependent names for the calc, and the cube and
        // measure descriptions for the time measure.
        assertEquals("\"SALES_CUBE\".\"SALES_PRIOR_1\" of \"Sales Cube\".\"Sales\"",
            ui.getFullExpression(calc, "{dependent_quoted} of {time_measure_quoted_description}"));
        // The SQL versions replace the cube with its view, SALES_CUBE_VIEW, and come from the
        // dependent's SQL and SQL_RATIO expressions in that order, without the qualification.
        List<CalcExpression> sql = ui.getSQLEnabledExpressions(calc);
        assertEquals("SQL", sql.get(0).getType());
        assertEquals("LAG(SALES_CUBE_VIEW.SALES, 1) OVER (ORDER BY TIME)", sql.get(0).getExpression());
        assertEquals("(SALES_CUBE_VIEW.SALES - SALES_CUBE_VIEW.SALES_PRIOR_1) / SALES_CUBE_VIEW.SALES_PRIOR_1", sql.get(1).getExpression());
    }

    @Test
    void producesDependentExpressionNameDescriptionAndType() {
        Calc calc = SampleCalcManager.percentChange();
        ui.getHyperPanel(calc);
        // The dependent takes the default hierarchy CALENDAR and NUMBER 1. Its usual name,
        // SALES_PRIOR_1, joins the measure name, PRIOR and the count.
        assertEquals("LAG(SALES_CUBE.SALES, 1) OVER HIERARCHY (TIME.CALENDAR)", ui.getDependentExpression(calc));
        assertEquals("PRIOR_PERIOD", ui.getDependentMeasureType(calc));
        assertEquals("SALES prior period (1)", ui.getDependentMeasureDescriptions(calc).getDescription());
        // the usual name taken by another expression: the suffix is raised
        new MdmDerivedMeasure(mgr.cube, "SALES_PRIOR_1", "", "SALES_CUBE.SALES * 2");
        // SALES_PRIOR_1 now holds a different expression, so the name gets a further _1.
        assertEquals("SALES_CUBE.SALES_PRIOR_1_1", ui.getFullExpression(calc, "{dependent}"));
        // a measure with the same expression under another name is reused
        new MdmDerivedMeasure(mgr.cube, "LAST_PERIOD_SALES", "Last period sales", "lag(global.sales_cube.sales,1) over hierarchy (time.calendar)");
        // The stored expression differs in case, spacing and the GLOBAL prefix yet still matches,
        // so the existing measure is used by its name.
        assertEquals("SALES_CUBE.LAST_PERIOD_SALES", ui.getFullExpression(calc, "{dependent}"));
    }
}
