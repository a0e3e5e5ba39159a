package oracle.upgrade.commons.pojos;

/**
 * Open mode of a database or container, as the dictionary reports it.
 */
public enum DBOpenMode {
    READ_WRITE("READ WRITE"),
    READ_ONLY("READ ONLY"),
    MOUNTED("MOUNTED"),
    MIGRATE("MIGRATE"),
    CLOSED("CLOSED");

    private final String columnVal;

    DBOpenMode(String columnVal) {
        this.columnVal = columnVal;
    }

    /** Null or unmatched text gives CLOSED. */
    public static DBOpenMode getOpenMode(String value) {
        for (DBOpenMode m : values()) {
            if (m.columnVal.equals(value)) {
                return m;
            }
        }
        return CLOSED;
    }
}
