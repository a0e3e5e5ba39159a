/*
 * Test host for the template UI. The constructor builds one cube with two dimensions and three
 * measures. The static methods build the template Calcs that the tests load. The CalcManager
 * methods answer lookups from that metadata. An object is found by ID through the metadata
 * provider, or else by name or description, and lists come back as IDs. Each dialog call takes the
 * head of the answers queue instead of showing a window. A test must therefore queue its replies,
 * in call order, before the action that opens the dialog.
 */
package oracle.olap.awm.calcxml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.olap.awm.dataobject.dialog.olapi.QualifyDimension;
import oracle.olapi.metadata.mdm.*;

/*
 * Test host: sample metadata (SALES_CUBE with SALES, UNITS, COST over PRODUCT and TIME), the
 * sample templates, and a CalcManager whose dialogs answer from a queue.
 */
class SampleCalcManager implements CalcManager {
    final MdmMetadataProvider mp = new MdmMetadataProvider();
    final MdmCube cube = new MdmCube(mp, "GLOBAL", "SALES_CUBE", "Sales Cube", "SALES_CUBE_VIEW");
    /**
     * Scripted dialog replies, taken first in, first out. selectObjectDialog takes ID or member
     * strings, and qualify takes maps from dimension ID to member. An empty queue yields null, and
     * qualify then returns false.
     */
    final LinkedList<Object> answers = new LinkedList<>();
    /**
     * Counts changed() calls. Tests compare it before and after an edit to see that the UI
     * reported the change.
     */
    int changes;

    /**
     * PRODUCT has one hierarchy over TOTAL and CATEGORY. TIME has CALENDAR over three levels and
     * FISCAL over two, so switching hierarchy alters the level list the tests check. The measures
     * are created in the order Sales, Units, Cost, which is the order the tests expect in the
     * measure lists.
     */
    SampleCalcManager() {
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

    /**
     * Builds a Param with null as its third argument, where movingAverage's hier param passes
     * HAS_HIERARCHY, and with the given list items.
     */
    static Param param(String name, String type, Item... items) {
        return new Param(name, type, null, Arrays.asList(items));
    }

    /* Moving average over a time hierarchy shown only when the dimension has one. */
    static Calc movingAverage() {
        return new Calc("MOVING_AVERAGE",
            "Moving average of {TIME_MEASURE} over {NUMBER} periods of {TIME_DIMENSION} {hier}",
            "AVG({TIME_MEASURE}) OVER HIERARCHY ({hierarchyExpression} BETWEEN {NUMBER} PRECEDING AND CURRENT MEMBER WITHIN LEVEL)",
            Arrays.asList(new Param("hier", "HIERARCHY", "HAS_HIERARCHY", Arrays.asList(new Item("CALC.IN_HIERARCHY", null, "h=HIERARCHY"))),
                param("hierarchyExpression", "HIERARCHY")), Collections.emptyList());
    }

    /**
     * Its type name, PRIOR_PERIOD, is the one named by percentChange's dependent, and the tests
     * hand both templates to TemplateUI.
     */
    static Calc priorPeriod() {
        return new Calc("PRIOR_PERIOD", "Value of {TIME_MEASURE} {NUMBER} periods before in {TIME_DIMENSION} hierarchy {HIERARCHY}",
            "LAG({TIME_MEASURE}, {NUMBER}) OVER HIERARCHY ({hierarchyExpression})",
            Arrays.asList(param("hierarchyExpression", "HIERARCHY")), Collections.emptyList());
    }

    /* Percent change from a prior period; needs the PRIOR_PERIOD calc created first. */
    static Calc percentChange() {
        // The expression uses the dependent calc twice. The dependent carries its own SQL and
        // SQL_RATIO expressions, built from the column-name params rather than cube names. The
        // quoted and description params feed the getFullExpression patterns in the tests.
        return new Calc("PERCENT_CHANGE", "Percent change of {TIME_MEASURE} from {NUMBER} periods before in {TIME_DIMENSION} hierarchy {HIERARCHY}",
            "({TIME_MEASURE} - {dependent}) / {dependent}",
            Arrays.asList(param("dependent", "CALC"), param("dependent_quoted", "CALC"), param("dependent_column_name", "CALC"),
                param("time_measure_column_name", "TIME_MEASURE"), param("time_measure_quoted_description", "TIME_MEASURE"),
                param("hierarchyExpression", "HIERARCHY")),
            Arrays.asList(new CalcDependent("PRIOR_PERIOD", Arrays.asList(
                new CalcExpression("SQL", "LAG({time_measure_column_name}, {NUMBER}) OVER (ORDER BY {TIME_DIMENSION})"),
                new CalcExpression("SQL_RATIO", "({time_measure_column_name} - {dependent_column_name}) / {dependent_column_name}")))));
    }

    /* Share of a measure in a hierarchy, of the total, the parent, a level or a member. */
    static Calc share() {
        // Two share_of values hold a placeholder, LEVEL {HIERARCHY_LEVEL} or MEMBER
        // {DIMENSION_MEMBER}, so the chosen item decides which extra control the sentence needs.
        // TOTAL and PARENT need none.
        return new Calc("SHARE", "Share of {MEASURE_LIST} in {DIMENSION} hierarchy {HIERARCHY} as a share of {share_of}",
            "SHARE({MEASURE_LIST} OF HIERARCHY {HIERARCHY} {share_of})",
            Arrays.asList(param("share_of", "LIST", new Item("CALC.SHARE.TOTAL", "TOTAL", ""), new Item("CALC.SHARE.PARENT", "PARENT", ""),
                new Item("CALC.SHARE.LEVEL", "LEVEL {HIERARCHY_LEVEL}", ""), new Item("CALC.SHARE.MEMBER", "MEMBER {DIMENSION_MEMBER}", ""))),
            Collections.emptyList());
    }

    /* A text expression scaled by a decimal number. */
    static Calc scaled() {
        // Has no params or dependents, so both placeholders are filled straight from typed input.
        // The tests use this for free text and decimal numbers.
        return new Calc("SCALED", "Expression {TEXT_FIELD} times {DECIMAL_NUMBER}", "({TEXT_FIELD}) * {DECIMAL_NUMBER}",
            Collections.emptyList(), Collections.emptyList());
    }

    public void changed() {
        changes++;
    }

    public Object getCube() {
        return cube;
    }

    /**
     * Lists measures first, then for each dimension the dimension itself, its hierarchies and its
     * levels. This order decides which object wins a name clash in getObject.
     */
    private List<MdmObject> all() {
        List<MdmObject> all = new ArrayList<>(cube.getMeasures());
        for (MdmPrimaryDimension d : cube.getDimensions()) {
            all.add(d);
            all.addAll(d.getHierarchies());
            all.addAll(d.getDimensionLevels());
        }
        return all;
    }

    /**
     * Looks up by ID in the provider first. Only when that finds nothing is each object of all()
     * compared by name or description, ignoring case. Since o is set only while null, the first
     * match wins. Example: if the provider knows no ID "time", the scan matches dimension TIME by
     * name. Input that matches nothing returns null.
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
     * A dimension or time dimension selection drives the hierarchy, level and attribute lists. A
     * hierarchy drives the two hierarchy-level lists. Every other pair is reported as independent.
     */
    public boolean dependsOn(CalcParamType from, CalcParamType to) {
        if (from == CalcParamType.DIMENSION || from == CalcParamType.TIME_DIMENSION) {
            return to == CalcParamType.HIERARCHY || to == CalcParamType.LEVEL || to == CalcParamType.ATTRIBUTE;
        }
        return from == CalcParamType.HIERARCHY && (to == CalcParamType.HIERARCHY_LEVEL || to == CalcParamType.HIERARCHY_LEVEL2);
    }

    /**
     * Chooses the source by type name and parent; a measure parent stands for its cube. Types
     * containing MEASURE give the cube's measures. Types ending in DIMENSION give its dimensions,
     * only time ones when the name starts with TIME. HIERARCHY gives every dimension's
     * hierarchies. A dimension parent gives its hierarchies for HIERARCHY, nothing for ATTRIBUTE,
     * and otherwise its levels. A hierarchy parent gives its levels for types containing LEVEL.
     * Anything else gives an empty list. Objects are turned into IDs, so callers get strings.
     */
    public List getObjectList(Object parent, CalcParamType type, CalcParam param) {
        List<MdmObject> objs = new ArrayList<>();
        String t = type.toString();
        MdmCube c = parent instanceof MdmMeasure ? ((MdmMeasure) parent).getCube() : parent instanceof MdmCube ? (MdmCube) parent : null;
        if (c != null && t.contains("MEASURE")) {
            objs.addAll(c.getMeasures());
        } else if (c != null && t.endsWith("DIMENSION")) {
            for (MdmPrimaryDimension d : c.getDimensions()) {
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

    /**
     * Ignores every argument and returns the next queued answer, or null when the queue is empty.
     */
    public Object selectObjectDialog(CalcParamType type, Object context, List objects, String current) {
        return answers.poll();
    }

    /**
     * Returns the description when it is non-empty, else the name. An ID that resolves to nothing
     * is returned unchanged.
     */
    public String getObjectName(String id) {
        MdmObject o = (MdmObject) getObject(id);
        return o == null ? id : o.getDescription().isEmpty() ? o.getName() : o.getDescription();
    }

    public QualifyDimension getQualifyDimension(Object dimension, String member, String description, boolean timeDimension) {
        return new QualifyDimension((MdmPrimaryDimension) dimension, member, description);
    }

    /* One entry for each dimension of the measure (without time ones if noTime), keeping set members. */
    private List<QualifyDimension> entries(String measure, List qdrList, boolean noTime) {
        // The dimensions come from the measure's own cube, so measure must resolve to a measure. A
        // caller's entry replaces the blank one when it holds the very same dimension object,
        // compared with ==, and a later match wins. This keeps members that were already set. The
        // time filter runs after matching, so kept time entries are dropped too.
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

    /* The queued answer is a map from dimension ID to member. */
    public boolean qualify(String measure, List qdrList, CalcParamType type) {
        // Replaces the caller's list in place before taking an answer, so the list is rebuilt even
        // when the queue is empty. A TIME_MEASURE or TIME_MEASURE_LIST is qualified only on its
        // non-time dimensions.
        List<QualifyDimension> full = entries(measure, qdrList, type == CalcParamType.TIME_MEASURE || type == CalcParamType.TIME_MEASURE_LIST);
        qdrList.clear();
        qdrList.addAll(full);
        Map<String, String> answer = (Map<String, String>) answers.poll();
        if (answer == null) {
            return false;
        }
        // Every entry is overwritten, so a dimension missing from the map gets a null member and
        // description, which clears an earlier choice. Example: {PRODUCT=HARDWARE, TIME=CY2024} on
        // a TIME_MEASURE sets PRODUCT to HARDWARE with the description Hardware, keeping the first
        // letter and lowercasing the rest. TIME is not in full, so its entry in the map is never
        // read.
        for (QualifyDimension q : full) {
            String member = answer.get(q.getDimension().getID());
            q.setDimensionMember(member);
            q.setDescription(member == null ? null : member.charAt(0) + member.substring(1).toLowerCase());
        }
        return true;
    }
}
