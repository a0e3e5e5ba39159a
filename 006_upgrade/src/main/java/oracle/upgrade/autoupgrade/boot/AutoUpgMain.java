/*
 * Parses the command line, checks the configuration file and mode, and derives the log, config and
 * state paths under global.autoupg_log_dir. It fills a SettingsGear and passes it through a chain
 * of three links, the last of which, SettingsMaker, produces the Settings. Unless recovery data is
 * cleared, a saved state whose checksum matches the configuration and mode and that has an
 * unfinished job replaces the new settings and job table. The static settings, jobsTable and
 * jobsDone are shared with the job code, so newInstance must run before start or saveState read
 * them.
 */
package oracle.upgrade.autoupgrade.boot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import oracle.upgrade.autoupgrade.config.CLILink;
import oracle.upgrade.autoupgrade.config.FileParser;
import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.autoupgrade.config.SettingsGear;
import oracle.upgrade.autoupgrade.config.links.SettingsMaker;
import oracle.upgrade.autoupgrade.config.links.UpgradeConfigMaker;
import oracle.upgrade.autoupgrade.config.links.UserConfigFileParser;
import oracle.upgrade.autoupgrade.dispatcher.AutoUpgDispatcher;
import oracle.upgrade.autoupgrade.jobManager.kickoff.KickOff;
import oracle.upgrade.autoupgrade.jobManager.kickoff.verification.InitValidations;
import oracle.upgrade.autoupgrade.utils.errors.BootStopRequest;
import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.autoupgrade.utils.pojos.ExitCode;
import oracle.upgrade.autoupgrade.utils.pojos.Progress;
import oracle.upgrade.autoupgrade.utils.pojos.Status;
import oracle.upgrade.autoupgrade.utils.status.ManageProgress;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.Job;

/**
 * Reads the command line, builds the run's settings through the link chain (or restores them from
 * the saved state of an unfinished run with the same configuration), prepares the databases,
 * starts the jobs and waits for them.
 */
public final class AutoUpgMain {

    /**
     * Starts at count 0, so await in start returns at once unless other code replaces this latch
     * with one that has a positive count before then.
     */
    public static volatile CountDownLatch jobsDone = new CountDownLatch(0);
    /**
     * Jobs keyed by integer id. newInstance replaces the whole map, either empty or with a copy of
     * the restored jobs.
     */
    public static Map<Integer, Job> jobsTable = new ConcurrentHashMap<>();
    /**
     * Set by newInstance; null until then, and saveState and start fail without it.
     */
    public static Settings settings;

    private static final Language LANG = Language.getInstance();

    /** What a run saves so that a later run with the same configuration resumes it. */
    private static final class SavedState implements Serializable {
        /**
         * A file written by a class with another serialVersionUID fails to deserialize with an
         * IOException, which loadState treats as unusable state.
         */
        private static final long serialVersionUID = 1L;
        private final Settings settings;
        private final HashMap<Integer, Job> jobs;

        SavedState(Settings settings, Map<Integer, Job> jobs) {
            this.settings = settings;
            this.jobs = new HashMap<>(jobs);
        }
    }

    private final UpgLogger logger;

    private AutoUpgMain(UpgLogger logger) {
        this.logger = logger;
    }

    /**
     * Every option is a single-dash word, such as -config or -restore_on_fail; only config, mode
     * and settings take a value.
     */
    static Options options() {
        Options o = new Options();
        o.addOption(Option.builder("config").hasArg().argName("file").desc("user configuration file").build());
        o.addOption(Option.builder("mode").hasArg().argName("mode").desc("analyze, fixups, deploy or upgrade").build());
        o.addOption(Option.builder("settings").hasArg().argName("file").desc("internal settings file (name=value lines)").build());
        o.addOption("debug", false, "write debug lines to the logs and echo the configuration");
        o.addOption("noconsole", false, "do not print job progress");
        o.addOption("restore_on_fail", false, "restore a database to its restore point when its deploy job fails");
        o.addOption("clear_recovery_data", false, "forget the saved state of an earlier run and start new jobs");
        o.addOption("help", false, "print this help");
        o.addOption("version", false, "print the version");
        return o;
    }

    private static Map<String, String> buildInfo() {
        Map<String, String> info = new HashMap<>();
        Package p = AutoUpgMain.class.getPackage();
        // Uses the jar manifest's implementation version and falls back to a fixed string when the
        // class is not loaded from a versioned jar.
        info.put("version", p.getImplementationVersion() == null ? "1.0-SNAPSHOT" : p.getImplementationVersion());
        return info;
    }

    /**
     * Returns an instance or throws: BootStopRequest after -help or -version, and
     * ConfigurationError for any invalid input.
     */
    public static AutoUpgMain newInstance(String[] args) {
        CommandLine cl;
        try {
            cl = new DefaultParser().parse(options(), args);
        } catch (ParseException e) {
            throw new ConfigurationError(e.getMessage() + " (see -help)");
        }
        if (cl.hasOption("help")) {
            new HelpFormatter().printHelp("java -cp ... oracle.upgrade.autoupgrade.boot.Boot -config <file> -mode <mode>", options());
            throw new BootStopRequest();
        }
        Map<String, String> build = buildInfo();
        if (cl.hasOption("version")) {
            System.out.println("autoupgrade " + build.get("version"));
            throw new BootStopRequest();
        }
        String config = cl.getOptionValue("config");
        if (config == null) {
            throw new ConfigurationError(LANG.txt("INVALID_VALUE", "-config", "N/A") + " (see -help)");
        }
        DeployMode mode;
        try {
            // Upper-cases the mode, so "upgrade" matches UPGRADE. A missing mode becomes "" and
            // fails valueOf, and the message then shows "N/A".
            mode = DeployMode.valueOf(cl.getOptionValue("mode", "").toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new ConfigurationError(LANG.txt("INVALID_VALUE", "-mode", cl.getOptionValue("mode", "N/A")) + " (see -help)");
        }
        FileParser fp;
        try {
            fp = FileParser.newInstance(config);
        } catch (IOException e) {
            throw new ConfigurationError(LANG.txt("UCF_INV_FILE", config));
        }
        String glbBase = fp.getPropertyValue("global", "autoupg_log_dir");
        if (glbBase == null || glbBase.isEmpty()) {
            throw new ConfigurationError(LANG.txt("UCF_GLOBAL_PARAM_NO_VAL", "global.autoupg_log_dir"));
        }
        // For example, an autoupg_log_dir of "logs" becomes <working
        // dir>/logs/cfgtoollogs/upgrade/auto, and the log, config files and state all live under
        // it.
        String logsBase = Paths.get(glbBase, "cfgtoollogs", "upgrade", "auto").toAbsolutePath().toString();
        String cfgBase = logsBase + File.separator + "config_files";
        String stateFile = cfgBase + File.separator + "autoupgrade_state.ser";
        UpgLogger logger = new UpgLogger(logsBase + File.separator + "autoupgrade.log", cl.hasOption("debug"));
        logger.info("autoupgrade " + build.get("version") + " started: " + String.join(" ", args));

        String internal = cl.getOptionValue("settings");
        Map<SysParameter, String> raw = readSettings(internal);
        // The mode name is hashed along with the file, so the same file run in another mode has a
        // different checksum and cannot resume this run's state.
        String userSum = checksum(config, mode.name());
        // "N/A" stands in the gear when no internal settings file is given.
        String internalSum = internal == null ? "N/A" : checksum(internal, "");

        SettingsGear gear = new SettingsGear();
        gear.setOptionsList(cl);
        gear.setUserConfigFile(config);
        gear.setInternalConfigFile(internal);
        gear.setDeployMode(mode);
        gear.setDebug(cl.hasOption("debug"));
        gear.setConsole(!cl.hasOption("noconsole"));
        gear.setRestoreOnFail(cl.hasOption("restore_on_fail"));
        gear.setDisableRecovery(cl.hasOption("clear_recovery_data"));
        gear.setBuildInfo(build);
        gear.setRawSettings(raw);
        gear.setGlobalLogsBase(glbBase);
        gear.setLogsBase(logsBase);
        gear.setConfigFilesBase(cfgBase);
        gear.setStateFile(stateFile);
        gear.setLogger(logger);
        gear.setUserConfigChecksum(userSum);
        gear.setInternalConfigChecksum(internalSum);

        // With -clear_recovery_data no state is read at all, so the run counts as a first
        // execution.
        SavedState saved = gear.isDisableRecovery() ? null : loadState(stateFile, userSum, logger);
        gear.setFirstExecution(saved == null);

        // The link chain runs even when saved state is found; the Settings it builds are then
        // unused, because the saved ones replace them below.
        CLILink head = new UserConfigFileParser();
        head.setNextLink(new UpgradeConfigMaker()).setNextLink(new SettingsMaker());
        head.process(gear);

        if (saved == null) {
            settings = gear.getSettings();
            jobsTable = new ConcurrentHashMap<>();
            // Status and progress are reset only for a fresh run; a resumed run keeps what the job
            // code holds.
            ManageStatus.getInstance().setStatus(new Status());
            ManageProgress.getInstance().setProgress(new Progress());
        } else {
            settings = saved.settings;
            // The restored settings are given this run's logger and are marked as not being a
            // first execution.
            settings.setLogger(logger);
            settings.setFirstExecution(false);
            jobsTable = new ConcurrentHashMap<>(saved.jobs);
            System.out.println("Resuming the unfinished jobs of the earlier run (state " + stateFile + ")");
        }
        return new AutoUpgMain(logger);
    }

    /**
     * Returns an empty map when no file is given. Every key must name a SysParameter, or the whole
     * file is rejected; values are trimmed.
     */
    private static Map<SysParameter, String> readSettings(String file) {
        Map<SysParameter, String> raw = new EnumMap<>(SysParameter.class);
        if (file == null) {
            return raw;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            p.load(in);
        } catch (IOException e) {
            throw new ConfigurationError(LANG.txt("UCF_INV_FILE", file));
        }
        for (String k : p.stringPropertyNames()) {
            SysParameter sp = SysParameter.byKey(k);
            if (sp == null) {
                throw new ConfigurationError(LANG.txt("INVALID_VALUE", file, k));
            }
            raw.put(sp, p.getProperty(k).trim());
        }
        return raw;
    }

    private static String checksum(String file, String extra) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(Files.readAllBytes(Paths.get(file)));
            md.update(extra.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x on a Byte prints its unsigned value, so 0x0a gives "0a" and -1 gives "ff". The
            // result is always 64 lowercase hex digits.
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException e) {
            throw new ConfigurationError(LANG.txt("UCF_INV_FILE", file));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch only wraps an exception
            // that should not occur.
            throw new IllegalStateException(e);
        }
    }

    /** The saved state of an unfinished run of the same configuration and mode, or null. */
    private static SavedState loadState(String stateFile, String userSum, UpgLogger logger) {
        Path p = Paths.get(stateFile);
        if (!Files.exists(p)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(p))) {
            SavedState s = (SavedState) in.readObject();
            if (!userSum.equals(s.settings.getUserConfigChecksum())) {
                logger.info("saved state belongs to another configuration or mode: starting new jobs");
                return null;
            }
            boolean unfinished = false;
            for (Job j : s.jobs.values()) {
                // Accumulates with |=, so any one job not FINISHED makes the state resumable.
                unfinished |= j.getStatus() != Job.JobStatus.FINISHED;
            }
            return unfinished ? s : null;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            logger.warn("saved state " + stateFile + " not usable: " + e);
            return null;
        }
    }

    /** Saves the settings and the jobs so that a later run can resume them. */
    public static synchronized void saveState() throws IOException {
        Path p = Paths.get(settings.getStateFile());
        // Creates config_files and its parents on first use, since nothing else here creates them.
        Files.createDirectories(p.getParent());
        Path tmp = Paths.get(p + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(tmp))) {
            out.writeObject(new SavedState(settings, jobsTable));
        }
        Files.move(tmp, p, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public int start() throws InterruptedException, IOException {
        InitValidations.createInstance(settings).runBootstrapValidations();
        // One scheduler thread per database, with at least one so that a run with no databases
        // still gets a valid pool.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(Math.max(1, settings.getDbs().size()));
        Map<String, AutoUpgDispatcher> jobs = new ConcurrentHashMap<>();
        try {
            KickOff.kickOff(settings.isFirstExecution(), logger, scheduler, jobs);
            jobsDone.await();
        } finally {
            scheduler.shutdown();
            scheduler.awaitTermination(1, TimeUnit.MINUTES);
        }
        // && binds tighter than ||, so this fails when no job exists at all, or when a first run
        // dispatched nothing; a resumed run with restored jobs goes on.
        if (jobsTable.isEmpty() || jobs.isEmpty() && settings.isFirstExecution()) {
            logger.error("no job ran");
            return ExitCode.INITIALIZATION_ERR.getVal();
        }
        // The state is saved before the report, so a later run can resume any job that is not
        // FINISHED.
        saveState();
        boolean allFine = true;
        for (Job j : jobsTable.values()) {
            // For example, three jobs with one FAILED leave allFine false, and the run exits with
            // JOBS_FAILED.
            allFine &= j.getStatus() == Job.JobStatus.FINISHED;
            if (settings.isConsole()) {
                System.out.println("Job " + j.getJobId() + " " + j.getDbname() + ": " + j.getStatus() + " (stage "
                        + j.getStage() + ") " + j.getDetails());
            }
        }
        logger.info("run ended, all jobs finished: " + allFine);
        return allFine ? ExitCode.ALL_IS_FINE.getVal() : ExitCode.JOBS_FAILED.getVal();
    }
}
