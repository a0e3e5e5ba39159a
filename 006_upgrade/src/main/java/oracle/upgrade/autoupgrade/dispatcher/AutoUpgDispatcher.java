/*
 * Runs one upgrade job on its own thread. stages() picks the ordered stage list from the deploy
 * mode and the entry's options, and run() walks that list from the stage stored in the shared job
 * record. runStage hands each stage to a method that works on the source, target or target-CDB
 * database through SQL and process helpers. record() writes the status and progress files and
 * saves the global state before each stage starts, so a stopped job resumes at that stage rather
 * than after it. On an exception the job becomes FAILED and, if a restore point exists and
 * restore-on-fail is set, the database is flashed back.
 */
package oracle.upgrade.autoupgrade.dispatcher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.StopService;
import oracle.upgrade.autoupgrade.postupgrade.Oratab;
import oracle.upgrade.autoupgrade.postupgrade.PostActions;
import oracle.upgrade.autoupgrade.postupgrade.PostUpgradeStep;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.pojos.StagePostUpgradeProgress;
import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.autoupgrade.utils.status.ManageProgress;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.dbinspector.ChecksEngine;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.StageProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * Runs the stages of one job, from the stage a resumed job stopped at. Each stage is saved before
 * it starts, so a stopped or failed job resumes there; the job ends FINISHED or FAILED and
 * releases one count of {@link AutoUpgMain#jobsDone}.
 */
public class AutoUpgDispatcher implements Runnable {

    private final UpgradeConfig uc;
    private final int jobId;
    private final UpgLogger logger;
    private final Settings settings;
    private final DeployMode mode;
    private final Job job;
    private final DispatcherHelper helper;
    private final String restorePoint;

    public AutoUpgDispatcher(UpgradeConfig uc, int jobId, UpgLogger logger, Settings settings) {
        this.uc = uc;
        this.jobId = jobId;
        this.logger = logger;
        this.settings = settings;
        this.mode = settings.getDepMode();
        // The job record comes from the shared AutoUpgMain.jobsTable; run() updates its stage,
        // status and details, and a resumed run reads its stored stage to know where to start.
        this.job = AutoUpgMain.jobsTable.get(jobId);
        this.helper = new DispatcherHelper(uc, logger);
        // The constant prefix plus the database name; the same name is used by the GRP stage, by
        // restore() after a failure and by the drop in POSTUPGRADE.
        this.restorePoint = Constants.GRP_PREFIX + uc.getDbName();
    }

    /** The stages a job of this mode runs, in order. */
    List<Stage> stages() {
        // Example: DEPLOY with restoration on and no non-CDB conversion gives nine stages, SETUP
        // through POSTUPGRADE; without restoration GRP is removed and eight remain. Any other
        // mode, UPGRADE among them, takes the default list, which has no source-side checks or
        // drain.
        switch (mode) {
            case ANALYZE:
                return Arrays.asList(Stage.SETUP, Stage.PRECHECKS);
            case FIXUPS:
                return Arrays.asList(Stage.SETUP, Stage.PRECHECKS, Stage.PREFIXUPS);
            case DEPLOY:
                // Copied into an ArrayList because the list is edited below; the fixed-size list
                // from Arrays.asList would reject remove and add.
                List<Stage> l = new ArrayList<>(Arrays.asList(Stage.SETUP, Stage.GRP, Stage.PRECHECKS, Stage.PREFIXUPS,
                        Stage.DRAIN, Stage.DBUPGRADE, Stage.POSTCHECKS, Stage.POSTFIXUPS, Stage.POSTUPGRADE));
                if (!uc.isRestoration()) {
                    l.remove(Stage.GRP);
                }
                return withNonCdbToPdb(l);
            default:
                return withNonCdbToPdb(new ArrayList<>(Arrays.asList(Stage.SETUP, Stage.DBUPGRADE, Stage.POSTCHECKS,
                        Stage.POSTFIXUPS, Stage.POSTUPGRADE)));
        }
    }

    /** A non-CDB that becomes a PDB of {@code target_cdb} is plugged in right after its upgrade. */
    private List<Stage> withNonCdbToPdb(List<Stage> l) {
        if (uc.isNcdb20()) {
            // Inserts right after DBUPGRADE: in the eight-stage DEPLOY list DBUPGRADE is at index
            // 4, so NONCDBTOPDB lands at index 5, ahead of POSTCHECKS.
            l.add(l.indexOf(Stage.DBUPGRADE) + 1, Stage.NONCDBTOPDB);
        }
        return l;
    }

    private void console(String msg) {
        if (settings.isConsole()) {
            System.out.println("Job " + jobId + " " + uc.getDbName() + ": " + msg);
        }
    }

    private void record(Stage stage, String status, String message) {
        // Updates the in-memory status, then writes the status and progress files and the global
        // state on every transition, so the saved files always name the stage being started.
        ManageStatus.getInstance().getStatus().update(uc.getDbName(), stage.name(), status, message);
        String statusDir = uc.path(Directories.STATUS_DIR.name());
        try {
            ManageStatus.getInstance().write(statusDir);
            ManageProgress.getInstance().write(statusDir);
            AutoUpgMain.saveState();
        } catch (IOException e) {
            logger.error("state of job " + jobId + " could not be saved", e);
        }
    }

    @Override
    public void run() {
        List<Stage> stages = stages();
        JobProgress progress = ManageProgress.getInstance().getProgress().job(jobId, uc.getDbName(), stages.size());
        // Where to resume: a null stored stage starts at 0, and a stored stage missing from this
        // mode's list gives -1, which Math.max turns into 0 (SETUP). Example: a DEPLOY job with
        // restoration that was saved at DRAIN resumes at index 4.
        int from = job.getStage() == null ? 0 : Math.max(0, stages.indexOf(job.getStage()));
        Stage current = stages.get(from);
        // On resume past GRP the restore point already exists; for a job resumed at DRAIN, 4 > 1
        // makes this true. When GRP is not in the list, indexOf is -1 and the contains test keeps
        // the flag false.
        boolean grpCreated = from > stages.indexOf(Stage.GRP) && stages.contains(Stage.GRP);
        try {
            job.setStatus(Job.JobStatus.RUNNING);
            logger.info("job " + jobId + " (" + mode + ") starts at stage " + current);
            // Each stage is saved as RUNNING before its work starts, so a job stopped mid-stage
            // reruns that whole stage on resume.
            for (int i = from; i < stages.size(); i++) {
                current = stages.get(i);
                job.setStage(current);
                job.setDetails("running " + current);
                record(current, "RUNNING", "");
                console("stage " + current + " started");
                // POSTUPGRADE gets its own progress type, which is updated with the stage's result
                // text; every other stage gets a generic entry stamped with the UTC start time.
                StageProgress sp = current == Stage.POSTUPGRADE ? new StagePostUpgradeProgress(uc, progress)
                        : new StageProgress(current.name(), uc.isCdb(), progress, Utilities.getUtcDate());
                progress.addStage(sp);
                String info = runStage(current);
                // Set only after runStage returns, so a failure while creating the restore point
                // does not lead to a flashback to it.
                if (current == Stage.GRP) {
                    grpCreated = true;
                }
                if (sp instanceof StagePostUpgradeProgress) {
                    ((StagePostUpgradeProgress) sp).update(100, info);
                } else {
                    sp.setPercentCompleted(100, Utilities.getUtcDate());
                    progress.computeTotalPercentCompleted();
                    progress.update(Utilities.getUtcDate());
                }
                logger.info("stage " + current + " done: " + info);
            }
            job.setStatus(Job.JobStatus.FINISHED);
            job.setDetails("finished");
            // Here current is the last stage of the list, so the FINISHED status is recorded
            // against it.
            record(current, "FINISHED", "");
            console("finished");
        } catch (Exception e) {
            logger.error("job " + jobId + " failed in stage " + current, e);
            // Some exceptions have no message; toString at least gives the class name for the
            // status and the console.
            String msg = e.getMessage() == null ? e.toString() : e.getMessage();
            job.setStatus(Job.JobStatus.FAILED);
            job.setDetails("failed in " + current + ": " + msg);
            // Restore runs only if the restore point was created in this run or an earlier one and
            // the settings ask for it. The job stays FAILED either way, and the restore outcome is
            // added to its details.
            if (grpCreated && settings.isRestoreOnFail()) {
                current = Stage.GRPRESTORE;
                job.setStage(current);
                job.setDetails(job.getDetails() + "; " + restore());
            }
            record(current, "FAILED", msg);
            console("failed in stage " + job.getStage() + ": " + msg);
        } finally {
            // In finally, so every job, whether finished or failed, releases its count of
            // jobsDone, even when an Error gets past the catch of Exception.
            AutoUpgMain.jobsDone.countDown();
        }
    }

    private String runStage(Stage stage) throws Exception {
        // PREFIXUPS runs the PRECHECKS checks and POSTFIXUPS the POSTCHECKS checks with fix set;
        // each differs from its check stage only in the report directory and in running fix-ups.
        switch (stage) {
            case SETUP:
                return setup();
            case GRP:
                source().run("create restore point " + restorePoint + " guarantee flashback database;");
                return "restore point " + restorePoint + " created";
            case PRECHECKS:
                return checks(Stage.PRECHECKS, source(), uc.getSourceHome(), Directories.PRECHECKS_DIR, false);
            case PREFIXUPS:
                return checks(Stage.PRECHECKS, source(), uc.getSourceHome(), Directories.PREFIXUPS_DIR, true);
            case DRAIN:
                return drain();
            case DBUPGRADE:
                return dbUpgrade();
            case NONCDBTOPDB:
                return nonCdbToPdb();
            case POSTCHECKS:
                return postChecks();
            case POSTFIXUPS:
                return checks(Stage.POSTCHECKS, afterUpgrade(), uc.getTargetHome(), Directories.POSTCHECKS_DIR, true);
            case POSTUPGRADE:
                return postUpgrade();
            default:
                throw new IllegalStateException("stage " + stage + " is not run by a job");
        }
    }

    private Database source() {
        // Each call builds a fresh handle from the stage stored on the job, so run() must set the
        // stage before calling runStage.
        return Database.useSource(logger, uc, job.getStage().name());
    }

    private Database target() {
        return Database.useTarget(logger, uc, job.getStage().name());
    }

    /** The upgraded database: the target CDB when the non-CDB became one of its PDBs. */
    private Database afterUpgrade() {
        return uc.isNcdb20() ? Database.useTargetCdb(logger, uc, job.getStage().name()) : target();
    }

    /** The database the job starts from: the source home, except in UPGRADE mode. */
    private Database start() {
        return mode == DeployMode.UPGRADE ? target() : source();
    }

    private String pfile(PFileScope scope) {
        // TEMP_DIR, then the separator, then the scope's file name for the SID; setup() writes
        // these files and later stages start the instance from them.
        return uc.path(Directories.TEMP_DIR.name()) + File.separator + scope.fileName(uc.getSID());
    }

    /** Writes the during- and after-upgrade pfiles from the running instance plus the user's changes. */
    private String setup() throws Exception {
        Database db = start();
        // Each scope gets its own file: DURING_UPGRADE uses the during-upgrade global and local
        // del/add files, and every other scope uses the after-upgrade ones.
        for (PFileScope scope : PFileScope.values()) {
            db.run("create pfile='" + pfile(scope) + "' from memory;");
            boolean during = scope == PFileScope.DURING_UPGRADE;
            editPfile(Paths.get(pfile(scope)), uc.isRemoveUnderscoreParameters(),
                    Arrays.asList(during ? uc.getGlobalDelDuringUpgradePFile() : uc.getGlobalDelAfterUpgradePFile(),
                            during ? uc.getLocalDelDuringUpgradePFile() : uc.getLocalDelAfterUpgradePFile()),
                    Arrays.asList(during ? uc.getGlobalAddDuringUpgradePFile() : uc.getGlobalAddAfterUpgradePFile(),
                            during ? uc.getLocalAddDuringUpgradePFile() : uc.getLocalAddAfterUpgradePFile()));
        }
        return "pfiles written to " + uc.path(Directories.TEMP_DIR.name());
    }

    /**
     * Removes the underscore parameters (with {@code noUnderscore}) and those named in the del files,
     * then sets those of the add files.
     */
    private static void editPfile(Path pfile, boolean noUnderscore, List<String> delFiles, List<String> addFiles) throws IOException {
        // LinkedHashMap keeps the parameter order of the original pfile; newly added parameters go
        // at the end.
        Map<String, String> params = new java.util.LinkedHashMap<>();
        for (String l : Files.readAllLines(pfile, StandardCharsets.UTF_8)) {
            int eq = l.indexOf('=');
            if (eq > 0 && !l.trim().startsWith("#")) {
                // Keys drop a leading "*." and are lower-cased, so "*.PROCESSES=300" and
                // "processes" name the same entry. Comment lines and lines with no '=', or with
                // '=' at position 0, are dropped from the rewritten file.
                params.put(l.substring(0, eq).trim().replaceFirst("^\\*\\.", "").toLowerCase(), l.substring(eq + 1).trim());
            }
        }
        // Underscore parameters are removed before the del and add files apply, so an add file can
        // still set one again.
        params.keySet().removeIf(k -> noUnderscore && k.startsWith("_"));
        for (String f : delFiles) {
            // Both null and "N/A" mean that no file is configured.
            if (f != null && !f.equals("N/A")) {
                for (String l : Files.readAllLines(Paths.get(f), StandardCharsets.UTF_8)) {
                    // Del files list bare parameter names, one per line, normalised like the keys;
                    // a name not in the pfile is ignored.
                    params.remove(l.trim().replaceFirst("^\\*\\.", "").toLowerCase());
                }
            }
        }
        for (String f : addFiles) {
            if (f != null && !f.equals("N/A")) {
                for (String l : Files.readAllLines(Paths.get(f), StandardCharsets.UTF_8)) {
                    int eq = l.indexOf('=');
                    if (eq > 0 && !l.trim().startsWith("#")) {
                        // Add files use name=value lines. A later line for the same name
                        // overwrites an earlier one, and local files come after global ones, so
                        // local values win.
                        params.put(l.substring(0, eq).trim().replaceFirst("^\\*\\.", "").toLowerCase(), l.substring(eq + 1).trim());
                    }
                }
            }
        }
        List<String> out = new ArrayList<>();
        // Keys with a dot, such as "sid1.undo_tablespace", are written as they are; others get
        // "*." back, so "processes" becomes "*.processes=300".
        params.forEach((k, v) -> out.add((k.contains(".") ? "" : "*.") + k + "=" + v));
        Files.write(pfile, out, StandardCharsets.UTF_8);
    }

    private List<String> containers() {
        List<String> cons = new ArrayList<>();
        // compareTo uses Stage declaration order. After the non-CDB has been plugged in, the only
        // container is the database itself; before that the list is CDB$ROOT followed by every PDB
        // except PDB$SEED.
        if (uc.isNcdb20() && job.getStage().compareTo(Stage.NONCDBTOPDB) > 0) {
            cons.add(uc.getDbName());
            return cons;
        }
        cons.add("CDB$ROOT");
        if (uc.isCdb()) {
            for (String p : uc.getPdbNamesList()) {
                if (!p.equalsIgnoreCase("PDB$SEED")) {
                    cons.add(p);
                }
            }
        }
        return cons;
    }

    /**
     * Runs the checks of a stage and writes their results; with {@code fix}, runs the fix-ups of the
     * failed ones, then checks again and writes the results after the fix-ups.
     */
    private String checks(Stage stage, Database db, String home, Directories dir, boolean fix) throws Exception {
        Map<String, String> overrides = new HashMap<>();
        // The only override passed to the checks; it defaults to 1 PDB at a time when the internal
        // setting is absent.
        overrides.put("NUM_PDBS_UPG_IN_PARALLEL", settings.getSysParam(SysParameter.NUM_PDBS_UPG_IN_PARALLEL, "1"));
        String pfileDir = uc.path(Directories.TEMP_DIR.name());
        ChecksEngine engine = new ChecksEngine(uc, logger, db.getSql(), home, pfileDir, overrides);
        // containers() reads the job's stage, so the same call targets the root and its PDBs
        // before conversion and the one plugged-in PDB after it.
        List<ChecksEngine.CheckResult> results = engine.runChecks(stage, containers());
        String base = uc.path(dir.name()) + File.separator + uc.getDbName().toLowerCase();
        if (!fix) {
            ChecksEngine.writeReport(Paths.get(base + "_checks.txt"), uc.getDbName(), stage, results);
            return count(results) + " of " + results.size() + " checks failed; see " + base + "_checks.txt";
        }
        // The before-fix-ups report is written after runFixups but from the results gathered
        // earlier; a fresh engine then checks again for the after report.
        List<String> fixed = engine.runFixups(stage, results);
        ChecksEngine.writeReport(Paths.get(base + "_checks_before_fixups.txt"), uc.getDbName(), stage, results);
        List<ChecksEngine.CheckResult> after = new ChecksEngine(uc, logger, db.getSql(), home, pfileDir, overrides)
                .runChecks(stage, containers());
        ChecksEngine.writeReport(Paths.get(base + "_checks_after_fixups.txt"), uc.getDbName(), stage, after);
        return fixed.size() + " fix-ups run " + fixed + "; " + count(after) + " checks still fail; see " + base + "_checks_after_fixups.txt";
    }

    private static long count(List<ChecksEngine.CheckResult> results) {
        // Number of results whose passed flag is false.
        return results.stream().filter(r -> !r.passed).count();
    }

    /** Runs a user action; a failed critical action fails the job. */
    private String runAction(UserAction action, ExecutionEnv.SelectDB side) throws AutoUpgException {
        // A missing or empty action does nothing and adds nothing to the stage's result text.
        if (action == null || action.isEmpty()) {
            return "";
        }
        ExecutionEnv env = ExecutionEnv.getEnv(uc, side);
        List<String> cmd;
        switch (action.getActionType()) {
            case SQL:
                // SQL actions run the script through the sqlplus of the chosen side's home,
                // connected as sysdba.
                cmd = Arrays.asList(env.tool("sqlplus"), "-S", "/", "as", "sysdba", "@" + action.getScript());
                break;
            case SHELL:
                cmd = Arrays.asList("sh", action.getScript());
                break;
            default:
                // Types other than SQL and SHELL need Windows; elsewhere they are skipped with a
                // warning and never fail the job, even when critical.
                if (!oracle.upgrade.commons.context.Constants.IS_WINDOWS) {
                    logger.warn("action " + action + " runs on Windows only; skipped");
                    return action.getScript() + " skipped; ";
                }
                // POWERSHELL runs through powershell -File; any other remaining type runs through
                // cmd /c.
                cmd = action.getActionType() == UserAction.Type.POWERSHELL
                        ? Arrays.asList("powershell", "-File", action.getScript()) : Arrays.asList("cmd", "/c", action.getScript());
        }
        ExecuteProcess.ProcessResult r = new ExecuteProcess(env, logger).doCmds(cmd, "exit\n", null, true);
        logger.info("action " + action + " ended with " + r.errorCode + ":\n" + r.outputStr);
        // Output with a line starting with ORA- or SP2- counts as a failure even when the exit
        // code is 0; (?s) lets .* span line breaks.
        if (r.errorCode != 0 || r.outputStr.matches("(?s).*(^|\\n)(ORA-|SP2-).*")) {
            // Only a critical action throws, which fails the job in run(); a non-critical failure
            // is only noted in the returned text.
            if (action.isCritical()) {
                throw new AutoUpgException("critical action " + action.getScript() + " failed: " + r.outputStr.trim());
            }
            return action.getScript() + " failed (not critical); ";
        }
        return action.getScript() + " done; ";
    }

    /** Runs the before actions, stops the Windows services and shuts the source database down. */
    private String drain() throws Exception {
        // The global before action runs first, then the entry's own; both run while the source
        // database is still up.
        String info = runAction(settings.getBeforeAction(), ExecutionEnv.SelectDB.SOURCE)
                + runAction(uc.getBeforeAction(), ExecutionEnv.SelectDB.SOURCE);
        Database db = source();
        // Shuts down only when the database is not already closed, so a resumed DRAIN stage can
        // run again after an earlier shutdown.
        if (db.getDbStatus() != DBStatus.CLOSED) {
            db.run(Constants.SHUTDOWN_IMMEDIATE);
        }
        if (oracle.upgrade.commons.context.Constants.IS_WINDOWS) {
            new StopService(helper, ExecutionEnv.SelectDB.SOURCE).action();
        }
        return info + "source database shut down";
    }

    /** Opens the database for upgrade from the target home and runs the upgrade script. */
    private String dbUpgrade() throws Exception {
        Database db = target();
        // A database already open in migrate mode, as on a resumed DBUPGRADE, is left as it is.
        // Otherwise it is shut down if needed and started from the during-upgrade pfile with the
        // upgrade option.
        if (db.getDbStatus() != DBStatus.OPEN_MIGRATE) {
            if (db.getDbStatus() != DBStatus.CLOSED) {
                db.run(Constants.SHUTDOWN_IMMEDIATE);
            }
            db.run(Constants.STARTUP_PFILE.replace("[]", pfile(PFileScope.DURING_UPGRADE)) + " upgrade");
        }
        if (uc.isCdb()) {
            // subList(1, ...) skips CDB$ROOT, the first entry, and opens each remaining PDB for
            // upgrade.
            for (String pdb : containers().subList(1, containers().size())) {
                db.dbOpenPdbForUpgrade(pdb);
            }
        }
        db.run(Constants.ORACLE_SCRIPT_TRUE + "\n" + Constants.JOB_QUEUE_PROCESSES);
        // The catupgrd output is saved as the stage log and also joined into the stage result
        // text.
        List<String> out = db.getSql().run(null, "@?/rdbms/admin/catupgrd.sql");
        Path log = Paths.get(uc.path(Directories.DBUPGRADE_DIR.name()), "catupgrd_" + uc.getSID() + ".log");
        Files.write(log, out, StandardCharsets.UTF_8);
        // Leaves the database closed; NONCDBTOPDB or POSTCHECKS start it again with their own
        // settings.
        db.run(Constants.SHUTDOWN_IMMEDIATE);
        return String.join(" ", out);
    }

    /**
     * Describes the upgraded non-CDB, checks that {@code target_cdb} can plug it in, plugs it in as a
     * PDB of the same name and converts it.
     */
    private String nonCdbToPdb() throws Exception {
        String pdb = oracle.upgrade.commons.processes.SqlPlus.identifier(uc.getDbName());
        String dir = uc.path(Directories.DBUPGRADE_DIR.name());
        String xml = dir + File.separator + pdb.toLowerCase() + Constants.DOT_XML;
        Database db = target();
        if (db.getDbStatus() != DBStatus.CLOSED) {
            db.run(Constants.SHUTDOWN_IMMEDIATE);
        }
        // Starts the upgraded non-CDB mounted and read-only, writes its XML description to the
        // DBUPGRADE directory, then shuts it down before the plug-in into the target CDB.
        db.run(Constants.STARTUP_MOUNT + "\n" + Constants.ALTER_DATABASE_RO + "\n" + Constants.DESCRIBE_NONCDB + xml
                + Constants.END_STMT + "\n" + Constants.SHUTDOWN_IMMEDIATE);
        Database cdb = Database.useTargetCdb(logger, uc, job.getStage().name());
        String compatible = cdb.getSql().simpleQuery(null, Constants.getChkPlgStmt(xml, pdb));
        // Any answer but YES from the compatibility query fails the job, with the plug-in
        // violations in the message.
        if (!"YES".equals(compatible)) {
            throw new AutoUpgException(pdb + " cannot be plugged into " + uc.getTargetCdb() + ": "
                    + cdb.getSql().run(null, Constants.CHECK_PDB_PLUG_IN_VIOLATIONS));
        }
        cdb.run(Constants.getCreatePDBStmt(pdb, xml));
        List<String> out = cdb.getSql().run(null, Constants.getNCDBPDBSQL(dir, pdb, uc.getTargetHome()));
        for (String l : out) {
            // Lines matching WARNING_PDB are only logged as warnings; they do not fail the stage.
            if (l.matches(Constants.WARNING_PDB)) {
                logger.warn(pdb + ": " + l);
            }
        }
        return pdb + " plugged into " + uc.getTargetCdb() + "; see " + dir + File.separator + Constants.OUTPUT_NONCDB;
    }

    /** Starts the upgraded database with the after-upgrade pfile, opens its PDBs and runs the post checks. */
    private String postChecks() throws Exception {
        // For a converted non-CDB no restart is done here; the checks go straight to the target
        // CDB.
        if (uc.isNcdb20()) {
            return checks(Stage.POSTCHECKS, afterUpgrade(), uc.getTargetHome(), Directories.POSTCHECKS_DIR, false);
        }
        Database db = target();
        if (db.getDbStatus() != DBStatus.CLOSED) {
            db.run(Constants.SHUTDOWN_IMMEDIATE);
        }
        // Restarts with the after-upgrade pfile written in SETUP, in place of the during-upgrade
        // settings.
        db.run(Constants.STARTUP_PFILE.replace("[]", pfile(PFileScope.AFTER_UPGRADE)));
        if (uc.isCdb()) {
            for (String pdb : containers().subList(1, containers().size())) {
                db.run(Constants.OPEN_PLUGGABLE_DB.replace("[]", oracle.upgrade.commons.processes.SqlPlus.identifier(pdb)));
            }
            // Plug-in violations are only logged; the stage does not fail on them.
            List<String> violations = db.getSql().run(null, Constants.CHECK_PDB_PLUG_IN_VIOLATIONS);
            if (!violations.isEmpty()) {
                logger.warn("plug-in violations: " + violations);
            }
        }
        return checks(Stage.POSTCHECKS, db, uc.getTargetHome(), Directories.POSTCHECKS_DIR, false);
    }

    /**
     * Recompiles the database and upgrades its time zone file when asked, runs the after actions and
     * the post-upgrade steps; writes their report.
     */
    private String postUpgrade() throws Exception {
        List<String> scripts = new ArrayList<>();
        if (uc.isRunUtlrp()) {
            // Runs in containers().get(0), which is CDB$ROOT before conversion and the plugged-in
            // PDB for a converted non-CDB.
            scripts.addAll(afterUpgrade().getSql().run(containers().get(0), "@?/rdbms/admin/utlrp.sql"));
        }
        if (uc.isRunTimeZoneUpg()) {
            scripts.addAll(afterUpgrade().getSql().run(containers().get(0), "@?/rdbms/admin/timezone_upg.sql"));
        }
        String info = runAction(settings.getAfterAction(), ExecutionEnv.SelectDB.TARGET)
                + runAction(uc.getAfterAction(), ExecutionEnv.SelectDB.TARGET);
        String oratabFile = settings.getSysParam(SysParameter.ORATAB_FILE, null);
        List<PostUpgradeStep> steps = new ArrayList<>();
        // When ORATAB_FILE is set, it gives the oratab location; otherwise Oratab's own
        // constructor chooses the file.
        steps.add(oratabFile == null ? new Oratab(uc, logger) : new Oratab(Paths.get(oratabFile), uc, logger));
        List<String> details = PostActions.run(steps, logger);
        // Script output goes ahead of the post-upgrade step details in the report.
        details.addAll(0, scripts);
        // The restore point is dropped only for DEPLOY jobs that created one, asked for the drop
        // and were not converted to a PDB.
        if (uc.isRestoration() && mode == DeployMode.DEPLOY && uc.isDropGRPAfterUpgrade() && !uc.isNcdb20()) {
            target().run("drop restore point " + restorePoint + ";");
            details.add("restore point " + restorePoint + " dropped");
        }
        // Written to the POSTUPGRADE directory as the lower-cased database name plus
        // "_postupgrade.txt".
        Path report = Paths.get(uc.path(Directories.POSTUPGRADE_DIR.name()), uc.getDbName().toLowerCase() + "_postupgrade.txt");
        Files.write(report, details, StandardCharsets.UTF_8);
        return info + String.join(Constants.SEMI_COLON + " ", details);
    }

    /** Takes the database back to its restore point from the source home. */
    private String restore() {
        try {
            // Both sides are shut down first, target then source. The flashback then runs from the
            // source home on the mounted database, which is opened with resetlogs.
            Database t = target();
            if (t.getDbStatus() != DBStatus.CLOSED) {
                t.run(Constants.SHUTDOWN_IMMEDIATE);
            }
            Database s = source();
            if (s.getDbStatus() != DBStatus.CLOSED) {
                s.run(Constants.SHUTDOWN_IMMEDIATE);
            }
            s.run(Constants.STARTUP_MOUNT + "\nflashback database to restore point " + restorePoint
                    + ";\nalter database open resetlogs;");
            logger.info("database restored to " + restorePoint);
            return "database restored to restore point " + restorePoint;
        } catch (AutoUpgException e) {
            logger.error("restore failed", e);
            return "restore failed: " + e.getMessage();
        }
    }
}
