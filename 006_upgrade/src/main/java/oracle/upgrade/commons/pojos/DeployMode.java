package oracle.upgrade.commons.pojos;

/**
 * What a run does with each database.
 */
public enum DeployMode {
    ANALYZE,
    FIXUPS,
    DEPLOY,
    UPGRADE
}
