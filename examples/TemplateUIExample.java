/*
 * Hosts the calc template UI over in-memory OLAP metadata served by SampleManager, which answers
 * every object lookup, list and dialog the UI asks for. main builds three hyper panels and one
 * parameter panel on the event thread and waits until the window is shown. A second event-thread
 * task then drives the panels the way a user would: it queues answers in SampleManager.script,
 * fires synthetic clicks and sets combo and text values. Each queued answer is consumed by the
 * next dialog the UI opens, so the order of queueing and actions must match the order in which
 * dialogs appear. The resulting expressions are collected, shown in the window and printed.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.olap.app.calcfactory.calclist.CalcNameFormat;
import oracle.olap.awm.calcxml.*;
import oracle.olap.awm.dataobject.dialog.olapi.QualifyDimension;
import oracle.olapi.metadata.mdm.*;

/*
 * Example host of the calc template UI (oracle.olap.awm.calcxml.TemplateUI).
 *
 * Builds sample metadata (SALES_CUBE with SALES, UNITS, COST over PRODUCT and TIME, each with
 * hierarchies and levels), a calc manager and four templates; shows their sentences (hyper
 * panels) and a plain parameter form in a window; makes some choices as a user would (the
 * dialogs answer from a script for these) and prints the expressions.
 *
 *   java -cp "001_oracle/target/*:001_oracle/target/lib/*" examples/TemplateUIExample.java [seconds]
 *
 * With seconds the window closes after that time; without, it stays until closed, and further
 * clicks on the links open real choosers.
 */
public class TemplateUIExample {

    /* A calc manager over the sample metadata; dialogs take a scripted answer when one is queued. */
    static class SampleManager implements CalcManager {
        /**
         * Metadata objects are created against this provider, and getObject looks ids up through
         * it before it falls back to matching names.
         */
        final MdmMetadataProvider mp = new MdmMetadataProvider();
        final MdmCube cube = new MdmCube(mp, "GLOBAL", "SALES_CUBE", "Sales Cube", "SALES_CUBE_VIEW");
        /**
         * A FIFO queue of answers. Each dialog polls one entry, and while the queue is empty real
         * dialogs are shown. Object choosers expect a String id, and qualify expects a Map from
         * dimension id to member; an entry of the wrong type reaches the wrong dialog and fails
         * the cast in qualify.
         */
        final LinkedList<Object> script = new LinkedList<>();

        /**
         * PRODUCT gets one hierarchy over two levels. TIME gets two hierarchies that share the
         * ALL_YEARS and YEAR levels, and only CALENDAR reaches QUARTER. The MdmBaseMeasure
         * constructors are called only for their side effect of adding each measure to the cube,
         * since the results are not kept.
         */
        SampleManager() {
            MdmPrimaryDimension product = new MdmPrimaryDimension(mp, "PRODUCT", "Product");
            MdmDimensionLevel total = product.addLevel("TOTAL", "All Products").addMembers("ALL_PRODUCTS");
            MdmDimensionLevel category = product.addLevel("CATEGORY", "Category").addMembers("HARDWARE", "SOFTWARE");
            product.addHierarchy("STANDARD", "Standard").addLevels(total, category);
            MdmTimeDimension time = new MdmTimeDimension(mp, "TIME", "Time");
            MdmDimensionLevel years = time.addLevel("ALL_YEARS", "All Years").addMembers("ALL_YEARS");
            MdmDimensionLevel year = time.addLevel("YEAR", "Year").addMembers("CY2023", "CY2024");
            MdmDimensionLevel quarter = time.addLevel("QUARTER", "Quarter").addMembers("Q1_2024", "Q2_2024");
            time.addHierarchy("CALENDAR", "Calendar").addLevels(years, year, quarter);
            time.addHierarchy("FISCAL", "Fiscal").addLevels(years, year);
            cube.addDimension(product);
            cube.addDimension(time);
            new MdmBaseMeasure(cube, "SALES", "Sales");
            new MdmBaseMeasure(cube, "UNITS", "Units");
            new MdmBaseMeasure(cube, "COST", "Cost");
        }

        public void changed() {
        }

        public Object getCube() {
            return cube;
        }

        /**
         * Flattens the model in a fixed order: all measures first, then for each dimension the
         * dimension itself, its hierarchies and its levels. getObject relies on this order when
         * names collide.
         */
        List<MdmObject> all() {
            List<MdmObject> all = new ArrayList<>(cube.getMeasures());
            for (MdmPrimaryDimension d : cube.getDimensions()) {
                all.add(d);
                all.addAll(d.getHierarchies());
                all.addAll(d.getDimensionLevels());
            }
            return all;
        }

        /**
         * The provider lookup by id comes first. Only when it yields null is all() scanned for a
         * name or description equal to the argument, ignoring case. Because of the o == null guard
         * the earliest match in all() order wins, so "Time" resolves to the TIME dimension through
         * its description. The result is null when nothing matches.
         */
        public Object getObject(String idOrName) {
            MdmObject o = mp.getMetadataObject(idOrName);
            for (MdmObject x : all()) {
                if (o == null && (x.getName().equalsIgnoreCase(idOrName) || x.getDescription().equalsIgnoreCase(idOrName))) {
                    o = x;
                }
            }
            return o;
        }

        /**
         * Dimension parameters drive hierarchy, level and attribute parameters, and hierarchy
         * parameters drive the two hierarchy-level types; every other pair is independent.
         */
        public boolean dependsOn(CalcParamType from, CalcParamType to) {
            if (from == CalcParamType.DIMENSION || from == CalcParamType.TIME_DIMENSION) {
                return to == CalcParamType.HIERARCHY || to == CalcParamType.LEVEL || to == CalcParamType.ATTRIBUTE;
            }
            return from == CalcParamType.HIERARCHY && (to == CalcParamType.HIERARCHY_LEVEL || to == CalcParamType.HIERARCHY_LEVEL2);
        }

        /**
         * The branches are tried in order, and the first match decides. A type name containing
         * MEASURE gives the cube's measures. A name ending in DIMENSION gives its dimensions.
         * HIERARCHY with a cube parent gives every hierarchy. A dimension parent gives its
         * hierarchies, no attributes, or its levels. A hierarchy parent with a LEVEL type gives
         * that hierarchy's levels. Anything else gives an empty list, and the result always holds
         * ids, not objects.
         */
        public List getObjectList(Object parent, CalcParamType type, CalcParam param) {
            List<MdmObject> objs = new ArrayList<>();
            String t = type.toString();
            // The cube is taken from a measure parent or a cube parent; with any other parent c
            // stays null and only the last two branches can match.
            MdmCube c = parent instanceof MdmMeasure ? ((MdmMeasure) parent).getCube() : parent instanceof MdmCube ? (MdmCube) parent : null;
            if (c != null && t.contains("MEASURE")) {
                objs.addAll(c.getMeasures());
            } else if (c != null && t.endsWith("DIMENSION")) {
                for (MdmPrimaryDimension d : c.getDimensions()) {
                    // For TIME_DIMENSION only MdmTimeDimension instances pass, so only TIME is
                    // listed; plain DIMENSION keeps both PRODUCT and TIME.
                    if (!t.startsWith("TIME") || d instanceof MdmTimeDimension) {
                        objs.add(d);
                    }
                }
            } else if (c != null && type == CalcParamType.HIERARCHY) {
                for (MdmPrimaryDimension d : c.getDimensions()) {
                    objs.addAll(d.getHierarchies());
                }
            } else if (parent instanceof MdmPrimaryDimension) {
                MdmPrimaryDimension d = (MdmPrimaryDimension) parent;
                // ATTRIBUTE gives an empty list because the sample metadata defines no attributes.
                objs.addAll(type == CalcParamType.HIERARCHY ? d.getHierarchies() : type == CalcParamType.ATTRIBUTE ? List.of() : d.getDimensionLevels());
            } else if (parent instanceof MdmHierarchy && t.contains("LEVEL")) {
                objs.addAll(((MdmHierarchy) parent).getLevels());
            }
            List<String> ids = new ArrayList<>();
            for (MdmObject o : objs) {
                ids.add(o.getID());
            }
            return ids;
        }

        /* Members of a hierarchy's (or dimension's) levels. */
        List<String> members(Object hierarchyOrDimension) {
            List<String> members = new ArrayList<>();
            Object o = getObject(String.valueOf(hierarchyOrDimension));
            List<MdmDimensionLevel> levels = o instanceof MdmHierarchy ? ((MdmHierarchy) o).getLevels()
                : o instanceof MdmPrimaryDimension ? ((MdmPrimaryDimension) o).getDimensionLevels() : List.of();
            for (MdmDimensionLevel l : levels) {
                members.addAll(l.getMembers());
            }
            return members;
        }

        /**
         * A queued answer is returned unchanged, whatever the type. Without one, DIMENSION_MEMBER
         * offers the members of the context, and every other type offers all measure ids.
         * showInputDialog returns null when the user cancels.
         */
        public Object selectObjectDialog(CalcParamType type, Object context, List objects, String current) {
            if (!script.isEmpty()) {
                Object answer = script.poll();
                System.out.println("  [chooser for " + type + " answers " + answer + "]");
                return answer;
            }
            List<String> choices = new ArrayList<>();
            if (type == CalcParamType.DIMENSION_MEMBER) {
                choices.addAll(members(context));
            } else {
                for (MdmMeasure m : cube.getMeasures()) {
                    choices.add(m.getID());
                }
            }
            // With no choices the initial selection must be null, because choices.get(0) would
            // throw on an empty list.
            return JOptionPane.showInputDialog(null, "Choose:", type.toString(), JOptionPane.QUESTION_MESSAGE, null,
                choices.toArray(), choices.isEmpty() ? null : choices.get(0));
        }

        /**
         * An unknown id comes back unchanged. Otherwise the description is used, or the name when
         * the description is empty, so the UNITS measure shows as "Units".
         */
        public String getObjectName(String id) {
            MdmObject o = (MdmObject) getObject(id);
            return o == null ? id : o.getDescription().isEmpty() ? o.getName() : o.getDescription();
        }

        public QualifyDimension getQualifyDimension(Object dimension, String member, String description, boolean timeDimension) {
            return new QualifyDimension((MdmPrimaryDimension) dimension, member, description);
        }

        /**
         * Builds one entry per dimension of the measure's cube, in cube order. It reuses an entry
         * from qdrList whose dimension is the same object, the last such one winning, or else
         * creates an empty entry. Time dimensions are dropped when noTime is set. The measure id
         * must resolve to an MdmMeasure.
         */
        List<QualifyDimension> entries(String measure, List qdrList, boolean noTime) {
            List<QualifyDimension> result = new ArrayList<>();
            for (MdmPrimaryDimension d : ((MdmMeasure) getObject(measure)).getCube().getDimensions()) {
                QualifyDimension entry = getQualifyDimension(d, null, null, false);
                for (Object o : qdrList) {
                    if (((QualifyDimension) o).getDimension() == d) {
                        entry = (QualifyDimension) o;
                    }
                }
                if (!noTime || !(d instanceof MdmTimeDimension)) {
                    result.add(entry);
                }
            }
            return result;
        }

        public List getNonTimeDimensionsForMeasure(String measure, List qdrList) {
            return entries(measure, qdrList, true);
        }

        /**
         * qdrList is rebuilt in place, so the caller's list ends up holding every dimension, or
         * every non-time dimension for the time-measure types. Answers come from one queued map or
         * from one dialog per dimension. Every entry is then overwritten. For example, the map
         * {PRODUCT=HARDWARE} on SALES sets PRODUCT to HARDWARE and sets TIME's member and
         * description to null.
         */
        public boolean qualify(String measure, List qdrList, CalcParamType type) {
            List<QualifyDimension> full = entries(measure, qdrList, type == CalcParamType.TIME_MEASURE || type == CalcParamType.TIME_MEASURE_LIST);
            qdrList.clear();
            qdrList.addAll(full);
            Map<String, String> answer = new HashMap<>();
            if (!script.isEmpty()) {
                answer = (Map<String, String>) script.poll();
                System.out.println("  [qualify dialog answers " + answer + "]");
            } else {
                for (QualifyDimension q : full) {
                    // "(none)" is listed first and preselected; choosing it keeps the dimension
                    // out of the answer map, which later clears that dimension's member.
                    List<String> choices = new ArrayList<>(List.of("(none)"));
                    choices.addAll(members(q.getDimension().getID()));
                    Object m = JOptionPane.showInputDialog(null, "Member of " + q.getDimension().getID() + ":", "Qualify " + measure,
                        JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), "(none)");
                    // A null result means the dialog was cancelled; by then qdrList already holds
                    // the rebuilt entries.
                    if (m == null) {
                        return false;
                    }
                    if (!"(none)".equals(m)) {
                        answer.put(q.getDimension().getID(), (String) m);
                    }
                }
            }
            // A dimension missing from the map gets null here, which removes any member it had
            // before.
            for (QualifyDimension q : full) {
                String member = answer.get(q.getDimension().getID());
                q.setDimensionMember(member);
                q.setDescription(member);
            }
            return true;
        }
    }

    /**
     * Builds a Param with no items beyond those given and null for the third constructor argument,
     * which the hier parameter in movingAverage sets to HAS_HIERARCHY.
     */
    static Param param(String name, String type, Item... items) {
        return new Param(name, type, null, Arrays.asList(items));
    }

    /**
     * The sentence and the expression use different placeholders for the hierarchy: {hier} in the
     * sentence and {hierarchyExpression} in the expression, each declared as its own HIERARCHY
     * parameter.
     */
    static Calc movingAverage() {
        return new Calc("MOVING_AVERAGE",
            "Moving average of {TIME_MEASURE} over {NUMBER} periods of {TIME_DIMENSION} {hier}",
            "AVG({TIME_MEASURE}) OVER HIERARCHY ({hierarchyExpression} BETWEEN {NUMBER} PRECEDING AND CURRENT MEMBER WITHIN LEVEL)",
            Arrays.asList(new Param("hier", "HIERARCHY", "HAS_HIERARCHY", Arrays.asList(new Item("CALC.IN_HIERARCHY", null, "h=HIERARCHY"))),
                param("hierarchyExpression", "HIERARCHY")), Collections.emptyList());
    }

    static Calc priorPeriod() {
        return new Calc("PRIOR_PERIOD", "Value of {TIME_MEASURE} {NUMBER} periods before in {TIME_DIMENSION} hierarchy {HIERARCHY}",
            "LAG({TIME_MEASURE}, {NUMBER}) OVER HIERARCHY ({hierarchyExpression})",
            Arrays.asList(param("hierarchyExpression", "HIERARCHY")), Collections.emptyList());
    }

    /**
     * The dependent entry names PRIOR_PERIOD, a template main also passes to the TemplateUI
     * constructor. Its two typed expressions are the ones listed later through
     * getSQLEnabledExpressions.
     */
    static Calc percentChange() {
        return new Calc("PERCENT_CHANGE", "Percent change of {TIME_MEASURE} from {NUMBER} periods before in {TIME_DIMENSION} hierarchy {HIERARCHY}",
            "({TIME_MEASURE} - {dependent}) / {dependent}",
            Arrays.asList(param("dependent", "CALC"), param("dependent_quoted", "CALC"), param("dependent_column_name", "CALC"),
                param("time_measure_column_name", "TIME_MEASURE"), param("hierarchyExpression", "HIERARCHY")),
            Arrays.asList(new CalcDependent("PRIOR_PERIOD", Arrays.asList(
                new CalcExpression("SQL", "LAG({time_measure_column_name}, {NUMBER}) OVER (ORDER BY {TIME_DIMENSION})"),
                new CalcExpression("SQL_RATIO", "({time_measure_column_name} - {dependent_column_name}) / {dependent_column_name}")))));
    }

    /**
     * share_of is a LIST parameter with four items. The LEVEL and MEMBER fragments embed further
     * placeholders, {HIERARCHY_LEVEL} and {DIMENSION_MEMBER}.
     */
    static Calc share() {
        return new Calc("SHARE", "Share of {MEASURE_LIST} in {DIMENSION} hierarchy {HIERARCHY} as a share of {share_of}",
            "SHARE({MEASURE_LIST} OF HIERARCHY {HIERARCHY} {share_of})",
            Arrays.asList(param("share_of", "LIST", new Item("CALC.SHARE.TOTAL", "TOTAL", ""), new Item("CALC.SHARE.PARENT", "PARENT", ""),
                new Item("CALC.SHARE.LEVEL", "LEVEL {HIERARCHY_LEVEL}", ""), new Item("CALC.SHARE.MEMBER", "MEMBER {DIMENSION_MEMBER}", ""))),
            Collections.emptyList());
    }

    /**
     * Searches depth-first, adding each component before its descendants, so index positions such
     * as get(0) or get(1) follow the order in which components were added. Matches are searched
     * too, since every Swing component is a Container.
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

    /**
     * Sends a single click at (1, 1) with no modifiers. dispatchEvent delivers it synchronously to
     * the label's listeners, so any dialog it opens has run, and consumed its scripted answer,
     * before this returns. It must be called on the event thread.
     */
    static void click(JLabel link) {
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    static JPanel titled(String title, JPanel inner) {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(title));
        p.add(inner);
        return p;
    }

    public static void main(String[] args) throws Exception {
        // -1 means no timeout, so the window stays open until the user closes it.
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : -1;
        SampleManager mgr = new SampleManager();
        // The percentChange instance here is separate from the one shown below; this list only
        // supplies templates to the UI.
        TemplateUI ui = new TemplateUI(mgr, Arrays.asList(priorPeriod(), percentChange()));
        Calc avg = movingAverage(), change = percentChange(), share = share();
        // With a null sentence the template is shown through getParamPanel, not a hyper panel. Its
        // parameters are set after construction because each CalcParam needs the rank instance
        // itself.
        Calc rank = new Calc("RANK", null, "RANK({DIMENSION} LEVEL {LEVEL} TOP {NUMBER})", List.of(), List.of());
        rank.setCalcParams(new ArrayList(List.of(new CalcParam(mgr, rank, "Dimension", CalcParamType.DIMENSION, "DIMENSION"),
            new CalcParam(mgr, rank, "Level", CalcParamType.LEVEL, "LEVEL"), new CalcParam(mgr, rank, "Top", CalcParamType.NUMBER, "NUMBER"))));
        JTextArea out = new JTextArea(14, 90);
        // One-element arrays let the event-thread lambdas store the frame and panels, which main
        // and the later lambdas read back.
        JFrame[] frame = new JFrame[1];
        JPanel[] panels = new JPanel[4];

        // invokeAndWait blocks main until the panels exist and the frame is visible, so the second
        // task can find components in them.
        SwingUtilities.invokeAndWait(() -> {
            panels[0] = ui.getHyperPanel(avg);
            panels[1] = ui.getHyperPanel(change);
            panels[2] = ui.getHyperPanel(share);
            panels[3] = ui.getParamPanel(rank);
            JPanel box = new JPanel();
            box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
            box.add(titled("Moving average (hyper panel)", panels[0]));
            box.add(titled("Percent change (hyper panel)", panels[1]));
            box.add(titled("Share (hyper panel)", panels[2]));
            box.add(titled("Rank (plain parameter panel)", panels[3]));
            box.add(Box.createVerticalStrut(6));
            out.setEditable(false);
            box.add(titled("Expressions after the choices", new JPanel(new BorderLayout()) {{ add(out); }}));
            frame[0] = new JFrame("Calc templates");
            frame[0].setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame[0].getContentPane().add(box);
            frame[0].pack();
            frame[0].setVisible(true);
        });

        StringBuilder sb = new StringBuilder();
        // Each queued answer directly precedes the action that opens its dialog. The measure
        // chooser behind link 0 takes a String id, and the qualify dialog behind link 1 takes a
        // Map.
        SwingUtilities.invokeAndWait(() -> {
            System.out.println("Choices:");
            // Moving average: another measure through its link, qualified by a product, 6 periods, fiscal hierarchy.
            List<HyperLabel> links = find(panels[0], HyperLabel.class);
            mgr.script.add("SALES_CUBE.UNITS");
            click(links.get(0));
            mgr.script.add(Map.of("PRODUCT", "HARDWARE"));
            click(links.get(1));
            find(panels[0], JTextField.class).get(0).setText("6");
            // Combos are matched by display text, here the FISCAL hierarchy's description, at
            // their index in find order.
            find(panels[0], JComboBox.class).get(1).setSelectedItem("Fiscal");
            // Share: a measure from the full list, the TIME dimension, as a share of a member.
            new MdmBaseMeasure(mgr.cube, "PROFIT", "Profit");
            List<JComboBox> combos = find(panels[2], JComboBox.class);
            // The queued id must be in place before the combo selection, which opens the chooser
            // synchronously.
            mgr.script.add("SALES_CUBE.PROFIT");
            combos.get(0).setSelectedItem("More Measures...");
            combos.get(1).setSelectedItem("Time");
            mgr.script.add("CY2024");
            combos.get(3).setSelectedItem("the member");
            // Rank form: TIME, level Year, top 5.
            List<JComboBox> form = find(panels[3], JComboBox.class);
            // "Time" and "Year" are display texts, the descriptions getObjectName returns for TIME
            // and YEAR.
            form.get(0).setSelectedItem("Time");
            form.get(1).setSelectedItem("Year");
            find(panels[3], JTextField.class).get(0).setText("5");

            sb.append("Moving average:    ").append(ui.getExpression(avg)).append('\n');
            sb.append("Share:             ").append(ui.getExpression(share)).append('\n');
            sb.append("Rank (form):       ").append(ui.getExpression(rank)).append('\n');
            sb.append("Percent change:    ").append(ui.getExpression(change)).append('\n');
            sb.append("  full expression {dependent_quoted}: ").append(ui.getFullExpression(change, "{dependent_quoted}")).append('\n');
            for (CalcExpression e : ui.getSQLEnabledExpressions(change)) {
                sb.append("  SQL-enabled [").append(e.getType()).append("]: ").append(e.getExpression()).append('\n');
            }
            sb.append("  dependent type: ").append(ui.getDependentMeasureType(change)).append('\n');
            sb.append("  dependent expression: ").append(ui.getDependentExpression(change)).append('\n');
            sb.append("  dependent name: ").append(ui.getFullExpression(change, "{dependent}")).append('\n');
            CalcNameFormat f = ui.getDependentMeasureDescriptions(change);
            sb.append("  dependent descriptions: ").append(f.getDescription()).append(" / ").append(f.getLongDescription())
                .append(" / ").append(f.getShortDescription()).append('\n');
            out.setText(sb.toString());
            // Re-packing lets the frame grow to fit the text area's new contents.
            frame[0].pack();
        });
        // sb is complete here because invokeAndWait returned only after the task filled it.
        System.out.print(sb);
        // With 0 the window closes at once; with a negative value it stays, and later clicks open
        // real dialogs because the script queue is empty by then.
        if (seconds >= 0) {
            Thread.sleep(seconds * 1000L);
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            ui.cleanup();
        }
    }
}
