package oracle.olap.awm.calcxml;

/*
 * The kinds of input a calc template placeholder asks for. A class with constants rather than
 * an enum, because valueOf must answer null for names that are not a type (param names such as
 * "within" or "time_measure" are looked up through it).
 */
public final class CalcParamType {

    public static final CalcParamType ATTRIBUTE = new CalcParamType("ATTRIBUTE");
    public static final CalcParamType CALC = new CalcParamType("CALC");
    public static final CalcParamType DECIMAL_NUMBER = new CalcParamType("DECIMAL_NUMBER");
    public static final CalcParamType DIMENSION = new CalcParamType("DIMENSION");
    public static final CalcParamType DIMENSION_MEMBER = new CalcParamType("DIMENSION_MEMBER");
    public static final CalcParamType HIERARCHY = new CalcParamType("HIERARCHY");
    public static final CalcParamType HIERARCHY_LEVEL = new CalcParamType("HIERARCHY_LEVEL");
    public static final CalcParamType HIERARCHY_LEVEL2 = new CalcParamType("HIERARCHY_LEVEL2");
    public static final CalcParamType LEVEL = new CalcParamType("LEVEL");
    public static final CalcParamType LIST = new CalcParamType("LIST");
    public static final CalcParamType MEASURE = new CalcParamType("MEASURE");
    public static final CalcParamType MEASURE_LIST = new CalcParamType("MEASURE_LIST");
    public static final CalcParamType NUMBER = new CalcParamType("NUMBER");
    public static final CalcParamType NUMERIC_FIELD = new CalcParamType("NUMERIC_FIELD");
    public static final CalcParamType TEXT_FIELD = new CalcParamType("TEXT_FIELD");
    public static final CalcParamType TIME_DIMENSION = new CalcParamType("TIME_DIMENSION");
    public static final CalcParamType TIME_MEASURE = new CalcParamType("TIME_MEASURE");
    public static final CalcParamType TIME_MEASURE_LIST = new CalcParamType("TIME_MEASURE_LIST");
    public static final CalcParamType VALUE = new CalcParamType("VALUE");

    private static final CalcParamType[] ALL = {
        ATTRIBUTE, CALC, DECIMAL_NUMBER, DIMENSION, DIMENSION_MEMBER, HIERARCHY, HIERARCHY_LEVEL,
        HIERARCHY_LEVEL2, LEVEL, LIST, MEASURE, MEASURE_LIST, NUMBER, NUMERIC_FIELD, TEXT_FIELD,
        TIME_DIMENSION, TIME_MEASURE, TIME_MEASURE_LIST, VALUE };

    private final String name;

    private CalcParamType(String name) {
        this.name = name;
    }

    /*
     * Returns the type with exactly this name, or null when there is none (also for null).
     */
    public static CalcParamType valueOf(String name) {
        for (int x = 0; x < ALL.length; x++) {
            if (ALL[x].name.equals(name)) {
                return ALL[x];
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
