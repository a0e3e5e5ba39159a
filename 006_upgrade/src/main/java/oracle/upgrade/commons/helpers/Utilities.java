/*
 * Small static helpers: a UTC timestamp, writing lines to a file, and checks of configured
 * directories and files that report invalid values both to the log and to standard error. The rest
 * compare versions and read the version and base directory that a home's tools report, run through
 * a process runner.
 */
package oracle.upgrade.commons.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * File, directory, version and home-tool helpers.
 */
public final class Utilities {

    /**
     * The zone is not part of the pattern; getUtcDate supplies it by formatting the current time
     * in UTC.
     */
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'");

    private Utilities() {
    }

    public static String getUtcDate() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(UTC);
    }

    public static void writeAryToFile(List<String> lines, String file) throws UpgException {
        try {
            // Lines are joined with a newline and one is added at the end, so an empty list writes
            // a single newline; an existing file is overwritten.
            Files.write(Paths.get(file), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UpgException("Cannot write " + file + ": " + e.getMessage());
        }
    }

    public static boolean validateDirectory(String dir, String refName, UpgLogger logger) {
        return validateDirectory(dir, refName, logger, true);
    }

    /** True for an existing directory; "N/A" or null is not one. */
    public static boolean validateDirectory(String dir, String refName, UpgLogger logger, boolean report) {
        // N/A marks an unset directory and is rejected just like a missing one.
        if (dir != null && !dir.equals("N/A") && new File(dir).isDirectory()) {
            return true;
        }
        if (report) {
            Language lang = Language.getInstance();
            // The failure is logged with both the entxt and txt texts and printed to standard
            // error with the txt text.
            logger.error(lang.entxt("INVALID_VALUE", refName, dir), lang.txt("INVALID_VALUE", refName, dir));
            System.err.println(lang.txt("INVALID_VALUE", refName, dir));
        }
        return false;
    }

    /** True for "N/A" (not set) or a readable file. */
    public static boolean checkFile(String file, String refName, UpgLogger logger) {
        // Unlike validateDirectory, an unset value passes here; a directory path fails, because
        // only regular readable files count.
        if (file == null || file.equals("N/A")) {
            return true;
        }
        File f = new File(file);
        if (f.isFile() && f.canRead()) {
            return true;
        }
        Language lang = Language.getInstance();
        logger.error(lang.entxt("INVALID_VALUE", refName, file), lang.txt("INVALID_VALUE", refName, file));
        System.err.println(lang.txt("INVALID_VALUE", refName, file));
        return false;
    }

    /**
     * Compares the first {@code parts} dot-separated numbers of two versions; a value that is not a
     * version compares lower than any version.
     */
    public static int cmpVersions(String v1, String v2, int parts) {
        boolean ok1 = v1 != null && v1.trim().matches("\\d+(\\.\\d+)*");
        boolean ok2 = v2 != null && v2.trim().matches("\\d+(\\.\\d+)*");
        if (!ok1 || !ok2) {
            // A non-version sorts before any version, and two non-versions compare equal:
            // Boolean.compare(false, true) is -1.
            return Boolean.compare(ok1, ok2);
        }
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        // Only the first parts numbers count, and missing ones are 0: with parts 3, 19 equals
        // 19.0.0, and 19.3 is below 19.10 because 3 < 10.
        for (int i = 0; i < parts; i++) {
            long x = i < a.length ? Long.parseLong(a[i]) : 0;
            long y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    /** Runs the home's version tool with a flag (e.g. -compositeVersion). */
    public static String getOracleVersion(ExecutionEnv env, String flag, ExecuteProcess ep) throws UpgException {
        String v = runTool(env.tool("oraversion"), flag, ep);
        // The tool's last output line must contain only digits and dots.
        if (!v.matches("\\d+(\\.\\d+)*")) {
            throw new UpgException("Unexpected version output: " + v);
        }
        return v;
    }

    /** Runs the home's base tool. */
    public static String getOracleBase(ExecutionEnv env, ExecuteProcess ep) throws UpgException {
        String b = runTool(env.tool("orabase"), null, ep);
        // An empty last line is an error.
        if (b.isEmpty()) {
            throw new UpgException("No base directory reported by " + env.tool("orabase"));
        }
        return b;
    }

    private static String runTool(String tool, String flag, ExecuteProcess ep) throws UpgException {
        try {
            List<String> cmd = flag == null ? Collections.singletonList(tool) : List.of(tool, flag);
            ExecuteProcess.ProcessResult r = ep.doCmds(cmd, null, null, false);
            // Trimming first drops trailing blank lines, so the last line with text is returned;
            // empty output gives an empty string.
            String[] lines = r.outputStr.trim().split("\r?\n");
            return lines[lines.length - 1].trim();
        } catch (AutoUpgException e) {
            // Only the message of the process failure is kept.
            throw new UpgException(e.getMessage());
        }
    }
}
