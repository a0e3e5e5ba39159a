package oracle.upgrade.commons.pojos;

/**
 * Database edition, from the instance's edition column.
 */
public enum DbEdition {
    EE("Enterprise Edition"),
    CORE_EE("Core Enterprise Edition"),
    SE("Standard Edition"),
    XE("Express Edition"),
    UNKNOWN("Unknown Edition");

    private final String val;

    DbEdition(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    /** Maps the edition column (EE, CORE EE, SE2, XE ...). */
    public static DbEdition fromColumn(String column) {
        if (column == null) {
            return UNKNOWN;
        }
        String c = column.trim().toUpperCase();
        if (c.equals("EE")) {
            return EE;
        }
        if (c.equals("CORE EE") || c.equals("CORE_EE")) {
            return CORE_EE;
        }
        if (c.startsWith("SE")) {
            return SE;
        }
        if (c.equals("XE")) {
            return XE;
        }
        return UNKNOWN;
    }
}
