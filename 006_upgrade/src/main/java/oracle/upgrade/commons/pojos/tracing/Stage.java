package oracle.upgrade.commons.pojos.tracing;

/**
 * Stages of an upgrade job, in the order a job runs them.
 */
public enum Stage {
    SETUP,
    GRP,
    PRECHECKS,
    PREFIXUPS,
    DRAIN,
    DBUPGRADE,
    NONCDBTOPDB,
    POSTCHECKS,
    POSTFIXUPS,
    POSTUPGRADE,
    GRPRESTORE
}
