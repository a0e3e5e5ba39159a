/*
 * JUnit tests in two styles. Some load sample configurations through AutoUpgMain and check the
 * per-database settings it derives. Others run Boot in a child JVM and check its exit code and
 * output for bad entries, help and version.
 */
package oracle.upgrade.autoupgrade.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.upgrade.commons.pojos.UpgradeConfig;

/** Parsing and validating a configuration, its mistakes (each through Boot), help and version. */
class ConfigTest {

    @TempDir
    Path tmp;

    @Test
    void twoDatabasesGetGlobalAndLocalKeysAndDefaults() throws Exception {
        StandIn s = new StandIn(tmp);
        // a value that holds "dbname" does not make a second dbname line
        String logDir = "upg1.log_dir=" + tmp.resolve("logs/dbname_logs");
        // Only newInstance is called, not start(), so only parsing and validation run; the results
        // are read back through the static AutoUpgMain.settings.
        AutoUpgMain.newInstance(new String[] {"-config", s.config("two_dbs.cfg", logDir).toString(), "-mode", "analyze"});
        assertEquals(2, AutoUpgMain.settings.getDbs().size());
        UpgradeConfig orcl = AutoUpgMain.settings.getDbSettings("orcl");
        UpgradeConfig cdb1 = AutoUpgMain.settings.getDbSettings("CDB1");
        assertEquals("19", orcl.getTargetVersion().split("\\.")[0]);
        // The per-database log dir is the configured log_dir with the database name appended, here
        // .../logs/dbname_logs/orcl.
        assertEquals(tmp.resolve("logs/dbname_logs/orcl").toString(), orcl.getLogDir());
        assertEquals("12.2.0.1.0", orcl.getSourceVersion());
        assertTrue(orcl.isRunUtlrp(), "run_utlrp defaults to yes");
        assertFalse(orcl.isRunTimeZoneUpg(), "local timezone_upg=no");
        assertTrue(orcl.isRestoration(), "restoration defaults to yes on EE");
        assertFalse(cdb1.isRestoration(), "local restoration=no");
        assertTrue(cdb1.isDropGRPAfterUpgrade(), "global drop_grp_after_upgrade");
        assertTrue(cdb1.isCdb());
        assertEquals("[PDB$SEED, PDB1, PDB2]", cdb1.getPdbNamesList().toString());
        assertEquals("N/A", cdb1.getStartTime());
    }

    @Test
    void harmlessMistakeEndsWithItsMessageAndTheInitializationCode() throws Exception {
        StandIn s = new StandIn(tmp);
        // Each case holds a replacement line for the sample config, a fragment expected on stderr,
        // and the mode to run in.
        String[][] cases = {
            {"upg2.sid=", "upg2.sid has no value", "analyze"},
            {"upg1.start_time=31/02/2026 10:00:00", "start_time in entry upg1", "analyze"},
            {"upg1.timezone_upg=noo", "upg1.timezone_upg: [noo]", "analyze"},
            {"upg1.checklist=" + tmp.resolve("no_such_checklist.xml"), "checklist in entry upg1", "analyze"},
            // the first of two entries, in a mode that needs a target home
            {"upg1.target_home=", "upg1.target_home has no value", "deploy"},
        };
        for (String[] c : cases) {
            String[] r = StandIn.boot("-config", s.config("two_dbs.cfg", c[0]).toString(), "-mode", c[2]);
            // Every case must end with exit code 1, and r[2] holds the child's stderr.
            assertEquals("1", r[0], c[0]);
            assertTrue(r[2].contains(c[1]), c[0] + " -> " + r[2]);
        }
    }

    @Test
    void helpAndVersionExitZero() throws Exception {
        String[] help = StandIn.boot("-help");
        // Help and version write to stdout, which is r[1], and both end with exit code 0.
        assertEquals("0", help[0]);
        assertTrue(help[1].contains("-config <file>"));
        String[] version = StandIn.boot("-version");
        assertEquals("0", version[0]);
        assertTrue(version[1].startsWith("autoupgrade "));
    }
}
