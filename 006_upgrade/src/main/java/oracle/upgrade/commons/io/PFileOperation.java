package oracle.upgrade.commons.io;

/**
 * How a fix-up changes a parameter in a pfile.
 */
public enum PFileOperation {
    /** set the value when the parameter is absent or its value is smaller */
    UPDATE_IF_GREATER
}
