/*
 * JUnit tests that run each mode end to end in this JVM through StandIn.run, each against a fresh
 * home in a temp dir. They then inspect the files the run leaves behind: status and progress JSON,
 * per-job logs and reports, pfiles, and the per-database properties files that record database
 * state. The paths expect job 100 for orcl and 101 for cdb1.
 */
package oracle.upgrade.autoupgrade.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modes run their jobs against the stand-in home: start times, stages, user actions, pfiles,
 * post-upgrade scripts, resume, restore on fail and the non-CDB plugged into a CDB.
 */
class ModesTest {

    @TempDir
    Path tmp;

    /**
     * Both paths are relative to the test's temp dir and are read through StandIn.read.
     */
    private static final String STATUS = "logs/cfgtoollogs/upgrade/auto/status/status.json";
    private static final String PROGRESS = "logs/cfgtoollogs/upgrade/auto/status/progress.json";

    @Test
    void analyzeStartsAtTheGivenTimeReportsChecksAndChangesNothing() throws Exception {
        StandIn s = new StandIn(tmp);
        // Nanos are dropped because start_time carries whole seconds; the start is ten seconds
        // ahead, so the job has to wait.
        LocalDateTime due = LocalDateTime.now().withNano(0).plusSeconds(10);
        Path cfg = s.config("two_dbs.cfg", "upg1.start_time=" + due.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
        assertEquals(0, s.run(cfg, "analyze"));
        // The log file name carries the due date as yyyyMMdd (BASIC_ISO_DATE).
        String log = s.read("logs/orcl/orcl/100/autoupgrade_" + due.format(DateTimeFormatter.BASIC_ISO_DATE) + ".log");
        // Searches back from the start message to the preceding newline, then takes that line's
        // first 23 characters, a timestamp shaped like yyyy-MM-dd HH:mm:ss.SSS.
        String started = log.substring(log.lastIndexOf('\n', log.indexOf("job 100 (ANALYZE) starts")) + 1).substring(0, 23);
        // The space becomes T so that LocalDateTime.parse accepts the timestamp; a start exactly
        // at the due time passes.
        assertFalse(LocalDateTime.parse(started.replace(' ', 'T')).isBefore(due), "job due at " + due + " started at " + started);
        assertTrue(s.read(STATUS).contains("\"status\":\"FINISHED\",\"message\":\"\"}]"), s.read(STATUS));
        String orcl = s.read("logs/orcl/orcl/100/prechecks/orcl_checks.txt");
        // (?s) lets .* cross line breaks, so the pattern matches anywhere in the multi-line
        // report.
        assertTrue(orcl.matches("(?s).*tablespaces +CDB\\$ROOT +WARNING +FAILED.*SYSTEM +Extend.*"), orcl);
        assertTrue(orcl.matches("(?s).*processes +150 +300.*"), orcl);
        assertTrue(orcl.contains("12.2.0.1 Oracle Database SQL Tuning Guide"), orcl);
        String cdb1 = s.read("logs/cdb1/cdb1/101/prechecks/cdb1_checks.txt");
        assertTrue(cdb1.contains("PDB2") && !cdb1.contains("PDB1"), "mounted PDB1 is left out: " + cdb1);
        assertEquals("MOUNTED", s.state(s.home, "cdb1").getProperty("pdb.PDB1.open_mode"));
        // The fifth |-separated field of the SYSTEM entry must stay at 800, because analyze
        // changes nothing.
        assertEquals("800", s.state(s.home, "orcl").getProperty("tbs.CDB$ROOT.SYSTEM").split("\\|")[4]);
    }

    @Test
    void fixupsChangeTheDatabaseAndThePfile() throws Exception {
        StandIn s = new StandIn(tmp);
        assertEquals(0, s.run(s.config("two_dbs.cfg"), "fixups"));
        Properties orcl = s.state(s.home, "orcl");
        // The same field goes from 800 to 863 once fixups have run.
        assertEquals("863", orcl.getProperty("tbs.CDB$ROOT.SYSTEM").split("\\|")[4], "SYSTEM resized");
        assertFalse(orcl.getProperty("fixed_stats_time").isEmpty(), "fixed object stats gathered");
        assertEquals("READ WRITE", s.state(s.home, "cdb1").getProperty("pdb.PDB1.open_mode"), "PDB1 opened");
        assertTrue(s.read("logs/orcl/orcl/100/temp/during_upgrade_pfile_orcl.ora").contains("*.processes=330"));
        String after = s.read("logs/orcl/orcl/100/prefixups/orcl_checks_after_fixups.txt");
        assertFalse(after.contains("FAILED"), after);
    }

    @Test
    void deployUpgradesBothDatabases() throws Exception {
        StandIn s = new StandIn(tmp);
        // quick shell actions often end before their input is written; that does not fail them
        String action = Files.writeString(tmp.resolve("action.sh"), "echo done >> " + tmp.resolve("actions.log") + "\n").toString();
        Path cfg = s.config("two_dbs.cfg", "global.before_action=" + action, "global.after_action=" + action,
                "upg1.before_action=" + action, "upg1.after_action=" + action + " Y", "upg2.before_action=" + action + " Y",
                "upg2.after_action=" + action, "upg1.remove_underscore_parameters=yes");
        assertEquals(0, s.run(cfg, "deploy"));
        // Each run of action.sh appends one line, so this count equals the number of action runs
        // in the whole deploy.
        assertEquals(8, Files.readAllLines(tmp.resolve("actions.log")).size());
        assertTrue(s.read(PROGRESS).contains("\"totalPercentCompleted\":100"), s.read(PROGRESS));
        for (String sid : new String[] {"orcl", "cdb1"}) {
            Properties p = s.state(s.home, sid);
            assertEquals("19.3.0.0.0", p.getProperty("version"), sid);
            assertEquals("OPEN", p.getProperty("status"), sid);
            assertEquals("0", p.getProperty("invalid_objects"), sid + " recompiled");
            // The two sample entries differ in timezone_upg, so only cdb1 reaches time zone
            // version 32.
            assertEquals(sid.equals("orcl") ? "26" : "32", p.getProperty("timezone_version"), sid + ", timezone_upg no/yes");
        }
        String orclPfiles = s.read("logs/orcl/orcl/100/temp/during_upgrade_pfile_orcl.ora")
                + s.read("logs/orcl/orcl/100/temp/after_upgrade_pfile_orcl.ora");
        // remove_underscore_parameters=yes is set only for upg1, so _hidden_param is gone from
        // both orcl pfiles but remains in cdb1's.
        assertFalse(orclPfiles.contains("_hidden_param"), orclPfiles);
        assertTrue(s.read("logs/cdb1/cdb1/101/temp/after_upgrade_pfile_cdb1.ora").contains("*._hidden_param=TRUE"));
        // The restore point file must be removed because drop_grp_after_upgrade is set globally.
        assertFalse(Files.exists(s.home.resolve("oradata/orcl.AUTOUPGRADE_221145114461854_ORCL.grp")), "restore point dropped");
        String report = s.read("logs/orcl/orcl/100/postupgrade/orcl_postupgrade.txt");
        assertTrue(report.contains("Invalid objects recompiled: 12.") && report.contains("update SUCCESS"), report);
        assertTrue(s.read("logs/cdb1/cdb1/101/postchecks/cdb1_checks.txt").contains("19.3.0.0 Oracle Database Upgrade Guide"));
    }

    @Test
    void upgradeModeOpensForUpgradeAndUpgrades() throws Exception {
        StandIn s = new StandIn(tmp);
        assertEquals(0, s.run(s.config("two_dbs.cfg"), "upgrade"));
        Properties cdb1 = s.state(s.home, "cdb1");
        assertEquals("19.3.0.0.0", cdb1.getProperty("version"));
        assertEquals("READ WRITE", cdb1.getProperty("pdb.PDB1.open_mode"));
        assertTrue(s.read("logs/cdb1/cdb1/101/dbupgrade/catupgrd_cdb1.log").contains("to 19.3.0.0.0"));
    }

    @Test
    void unknownDatabaseFailsOnlyItsJobAndTheReRunResumesIt() throws Exception {
        StandIn s = new StandIn(tmp);
        // home19 has tools but no seed, and the failed CDB1 job together with a finished ORCL
        // gives exit code 2.
        Path home19 = s.newHome("home19", false);
        Path cfg = s.config("second_home.cfg");
        assertEquals(2, s.run(cfg, "deploy"));
        String status = s.read(STATUS);
        assertTrue(status.contains("\"dbName\":\"ORCL\",\"jobNo\":\"100\""), status);
        assertTrue(status.matches("(?s).*\"CDB1\".*\"stage\":\"DBUPGRADE\",\"status\":\"FAILED\",\"message\":\"ORA-01078.*"), status);
        assertTrue(status.matches("(?s).*\"ORCL\".*\"status\":\"FINISHED\".*"), status);

        // Copying cdb1's properties file into home19 makes the database known there, so the re-run
        // can complete.
        Files.createDirectories(home19.resolve("oradata"));
        Files.copy(s.home.resolve("oradata/cdb1.properties"), home19.resolve("oradata/cdb1.properties"));
        assertEquals(0, s.run(cfg, "deploy"));
        assertEquals("19.3.0.0.0", s.state(home19, "cdb1").getProperty("version"));
        // No directory for job 102 appears, because the re-run continues job 101 instead of
        // creating a new job.
        assertFalse(Files.exists(tmp.resolve("logs/cdb1/cdb1/102")), "the job was resumed, not started anew");
        assertTrue(s.read("oratab").contains("cdb1:" + home19 + ":N"), s.read("oratab"));
    }

    @Test
    void nonCdbIsUpgradedAndPluggedIntoTheTargetCdb() throws Exception {
        StandIn s = new StandIn(tmp);
        // newHome writes no home.properties, so home21 gets its own, declaring version 21.3.0.0.0.
        Path home21 = s.newHome("home21", true);
        Files.writeString(home21.resolve("home.properties"), "version=21.3.0.0.0\n");
        assertEquals(0, s.run(s.config("noncdb_to_pdb.cfg"), "upgrade"));
        Properties cdb21 = s.state(home21, "cdb21");
        assertEquals("PDB$SEED,ORCL", cdb21.getProperty("pdbs"));
        assertEquals("READ WRITE", cdb21.getProperty("pdb.ORCL.open_mode"));
        assertEquals(null, cdb21.getProperty("pdb.ORCL.noncdb"), "noncdb_to_pdb.sql ran");
        assertEquals("0|32", cdb21.getProperty("pdb.ORCL.invalid_objects") + "|" + cdb21.getProperty("pdb.ORCL.timezone_version"),
                "recompiled and time zone upgraded in the new PDB");
        assertTrue(s.read("logs/orcl/orcl/100/postchecks/orcl_checks.txt").contains("post_fixed_objects   ORCL"));
    }

    @Test
    void failedDeployIsRestoredAndItsReRunEnds() throws Exception {
        StandIn s = new StandIn(tmp);
        // upg1 is pointed at an unseeded home, so orcl's deploy fails, and -restore_on_fail
        // flashes it back.
        Path cfg = s.config("two_dbs.cfg", "upg1.target_home=" + s.newHome("home19", false));
        assertEquals(2, s.run(cfg, "deploy", "-restore_on_fail"));
        Properties orcl = s.state(s.home, "orcl");
        assertEquals("12.2.0.1.0", orcl.getProperty("version"));
        // The SYSTEM field returns to 800 even though fixups had grown it.
        assertEquals("800", orcl.getProperty("tbs.CDB$ROOT.SYSTEM").split("\\|")[4], "fix-up undone by the flashback");
        assertTrue(s.read(STATUS).contains("\"stage\":\"GRPRESTORE\",\"status\":\"FAILED\""), s.read(STATUS));
        // the re-run skips the restored job and must not wait for it
        assertEquals(2, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> s.run(cfg, "deploy", "-restore_on_fail")));
    }
}
