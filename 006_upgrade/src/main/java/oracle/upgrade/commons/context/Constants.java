/*
 * Shared constants, including platform flags computed once when the class loads.
 */
package oracle.upgrade.commons.context;

import java.io.File;

/**
 * Shared constants.
 */
public final class Constants {
    public static final String NEW_LINE = "\n";
    public static final String FILE_SEP = File.separator;
    /**
     * Bytes in one mebibyte: 1048576.
     */
    public static final long c_mb = 1024L * 1024L;
    /**
     * A missing os.name property becomes an empty string, which makes both platform flags false.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase();
    public static final boolean IS_WINDOWS = OS.startsWith("windows");
    public static final boolean IS_SOLARIS = OS.contains("sunos") || OS.contains("solaris");
    /**
     * Each message holds its code before the # separator.
     */
    public static final String ERROR1501 = "ERROR1501#oratab file is not readable";
    public static final String ERROR1502 = "ERROR1502#oratab file is not writable";
    public static final String ERROR1503 = "ERROR1503#oratab file could not be read or written";
    public static final String ERROR1504 = "ERROR1504#oratab file could not be written";

    private Constants() {
    }
}
