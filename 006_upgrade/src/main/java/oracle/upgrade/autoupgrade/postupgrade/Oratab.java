/*
 * Rewrites one database's oratab entry after an upgrade so that its SID points to the target
 * Oracle home instead of the source home. The file location comes from the platform or from a path
 * the caller passes in, and with no path the step succeeds without touching anything. executeStep
 * drives updateOraTab, which records a status and, on failure, the exception before it throws.
 * getDetails and getENDetails read that status and exception afterwards. The status stays PENDING
 * until executeStep has run.
 */
package oracle.upgrade.autoupgrade.postupgrade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class Oratab implements PostUpgradeStep {
    private final Language lang;

    private final Path oratabFile;

    private final String oracleSid;
    private final String sourceHome;
    private final String targetHome;
    private final UpgradeConfig upgcfg;
    private final UpgLogger logger;

    /**
     * Becomes SUCCESS or FAILURE only in updateOraTab or executeStep. Every branch that sets
     * FAILURE also sets oratabException, and getDetails relies on that.
     */
    private PostActions.PostStatus oratabStatus = PostActions.PostStatus.PENDING;
    private Exception oratabException;

    public Oratab(final UpgradeConfig upgcfg, final UpgLogger logger) {
        this.lang = Language.getInstance();
        this.upgcfg = upgcfg;
        this.logger = logger;
        // This is null on Windows, which makes executeStep skip the file entirely.
        this.oratabFile = getOratabPath();
        this.oracleSid = upgcfg.getSID();
        this.sourceHome = upgcfg.getSourceHome();
        this.targetHome = upgcfg.getTargetHome();
    }

    /**
     * Uses the given file instead of the platform default. A null path behaves as on Windows.
     */
    public Oratab(final Path oratabFile, final UpgradeConfig upgcfg, final UpgLogger logger) {
        this.lang = Language.getInstance();
        this.upgcfg = upgcfg;
        this.logger = logger;
        this.oratabFile = oratabFile;
        this.oracleSid = upgcfg.getSID();
        this.sourceHome = upgcfg.getSourceHome();
        this.targetHome = upgcfg.getTargetHome();
    }

    /**
     * Replace the old Oracle Home entry with the new Oracle Home in {@link #oratabFile} for the given SID.
     * Called in {@link #executeStep()}
     */
    private void updateOraTab() throws AutoUpgException {
        logger.info(lang.entxt("START"));
        logger.info(lang.entxt("BEGIN") + lang.entxt("ORATAB_UPDATE", oratabFile));

        // check read/write permission
        if (!Files.isReadable(oratabFile)) {
            logger.error(lang.entxt("FILE_NOT_READABLE", oratabFile), lang.txt("FILE_NOT_READABLE", oratabFile));
            logger.info(lang.entxt("END") + lang.entxt("ORATAB_UPDATE", oratabFile));
            logger.info(lang.entxt("STOP"));

            oratabStatus = PostActions.PostStatus.FAILURE;
            oratabException = new IOException(lang.txt("ORATAB_NOT_READABLE"));
            throw new AutoUpgException(Constants.ERROR1501);
        }
        if (!Files.isWritable(oratabFile)) {
            logger.error(lang.entxt("FILE_NOT_WRITABLE", oratabFile), lang.txt("FILE_NOT_WRITABLE", oratabFile));
            logger.info(lang.entxt("END") + lang.entxt("ORATAB_UPDATE", oratabFile));
            logger.info(lang.entxt("STOP"));

            oratabStatus = PostActions.PostStatus.FAILURE;
            oratabException = new IOException(lang.txt("ORATAB_NOT_WRITABLE"));
            throw new AutoUpgException(Constants.ERROR1502);
        }
        // Locking on the class rather than the instance serialises the read-modify-write among all
        // Oratab steps in this JVM. Without it, two jobs updating the same oratab could each write
        // back a stale copy and lose the other's change.
        synchronized (Oratab.class) {
            try {
                // read the file once
                final List<String> lines = Files.readAllLines(oratabFile, StandardCharsets.UTF_8);
                // SID and source home are quoted literally into the regex, and case is ignored. Because
                // matches() must cover the whole line, only a line that ends right after the Y/N
                // flag qualifies: "  orcl:/u01/app/19:N" matches, "orcl:/u01/app/19:N # x" does
                // not.
                final Pattern pattern = Pattern.compile("^\\s*" + Pattern.quote(oracleSid) + ":"
                        + Pattern.quote(sourceHome) + ":[yn]",
                        Pattern.CASE_INSENSITIVE);
                boolean matchFound = false;

                for (int i = 0; i < lines.size(); i++) {
                    final String line = lines.get(i);
                    final Matcher matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        // Line is started with whitespaces, oracleSID string, sourceHome string, and y/n
                        lines.set(i, line.replace(sourceHome, targetHome));
                        // The whole list is written back with only this one line changed, and the
                        // loop then stops. A later duplicate entry for the same SID and home stays
                        // as it was.
                        Utilities.writeAryToFile(lines, oratabFile.toString());
                        matchFound = true;
                        break;
                    }
                }

                // Finding no matching entry is not an error. The file is not written, only a note
                // is logged, and the step still ends as SUCCESS.
                if (matchFound) {
                    logger.info(lang.entxt("ORATAB_UPDATE_SUCCEED", oratabFile),
                            lang.txt("ORATAB_UPDATE_SUCCEED", oratabFile));
                } else {
                    logger.info(lang.entxt("ORATAB_UPDATE_NO_ENTRY", oracleSid, oratabFile),
                            lang.txt("ORATAB_UPDATE_NO_ENTRY", oracleSid, oratabFile));
                }
            } catch (IOException | UpgException e) {
                logger.info(lang.entxt("ORATAB_UPDATE_FAIL", oratabFile), lang.txt("ORATAB_UPDATE_FAIL", oratabFile));
                logger.error(lang.entxt("IOEXCEPTION_ERROR") + e.getMessage(), e, lang.txt("IOEXCEPTION_ERROR"));
                logger.info(lang.entxt("END") + lang.entxt("ORATAB_UPDATE", oratabFile));
                logger.info(lang.entxt("STOP"));

                oratabStatus = PostActions.PostStatus.FAILURE;
                oratabException = e;

                // The error code is chosen from the exception's type.
                if (e instanceof IOException) {
                    throw new AutoUpgException(Constants.ERROR1503);
                } else {
                    throw new AutoUpgException(Constants.ERROR1504);
                }
            }
        }
        // Reached only when no exception left the block, which includes the case where no entry
        // matched.
        oratabStatus = PostActions.PostStatus.SUCCESS;
    }

    /**
     * Solaris uses /var/opt/oracle/oratab, other non-Windows systems use /etc/oratab, and Windows
     * gets null.
     */
    private Path getOratabPath() {
        if (!Constants.IS_WINDOWS) {
            return Constants.IS_SOLARIS ? Paths.get("/var", "opt", "oracle", "oratab")
                    : Paths.get("/etc", "oratab");
        }
        return null;
    }

    @Override
    public void executeStep() throws AutoUpgException{
        if (oratabFile != null) {
            updateOraTab();
        } else {
            // Non-Unix platforms
            oratabStatus = PostActions.PostStatus.SUCCESS;
        }
    }

    @Override
    public String getMessage() {
        return lang.txt("ORATAB_MSG");
    }

    @Override
    public String getDetails() {
        // The exception text is shown only for FAILURE, where oratabException is always set.
        // PENDING and SUCCESS show the NONE text instead, and a null file is reported as an empty
        // string.
        final String exceptionDetails = (oratabStatus == PostActions.PostStatus.FAILURE) ? oratabException.toString()
                : lang.txt("NONE");
        return lang.txt("ORATAB_DETAILS", upgcfg.getDbName(),
                (oratabFile != null) ? oratabFile.toString() : "", lang.txt(oratabStatus.name()),
                exceptionDetails);
    }

    @Override
    public String getENDetails() {
        // Builds the same report as getDetails, but takes every piece, including the status name,
        // from the entxt lookups.
        final String exceptionDetails = (oratabStatus == PostActions.PostStatus.FAILURE) ? oratabException.toString()
                : lang.entxt("NONE");
        return lang.entxt("ORATAB_DETAILS", upgcfg.getDbName(),
                (oratabFile != null) ? oratabFile.toString() : "", lang.entxt(oratabStatus.name()),
                exceptionDetails);
    }

}
