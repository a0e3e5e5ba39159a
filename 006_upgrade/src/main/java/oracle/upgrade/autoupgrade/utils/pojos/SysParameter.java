package oracle.upgrade.autoupgrade.utils.pojos;

/**
 * Internal settings, read from the file given with {@code -settings} as {@code name=value} lines.
 */
public enum SysParameter {
    /** oratab file updated after an upgrade (default: the platform's oratab) */
    ORATAB_FILE("oratab_file"),
    /** number of PDBs upgraded in parallel, used for the undo estimate */
    NUM_PDBS_UPG_IN_PARALLEL("num_pdbs_upg_in_parallel");

    private final String key;

    SysParameter(String key) {
        this.key = key;
    }

    /** The parameter named by a settings file key, or null. */
    public static SysParameter byKey(String key) {
        for (SysParameter p : values()) {
            if (p.key.equalsIgnoreCase(key)) {
                return p;
            }
        }
        return null;
    }
}
