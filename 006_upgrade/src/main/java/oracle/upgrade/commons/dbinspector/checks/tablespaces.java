/*
 * Checks each tablespace from engine.tablespaces(conName) for room to upgrade and generates resize
 * or autoextend statements as a fix. A tablespace that needs space and has no autoextend file is
 * marked Extend. One with autoextend whose available space is below the required total is marked
 * for a maxbytes adjustment. getTotalSpace supplies that required total and, for the undo
 * tablespace, adds extra undo space. checkCode and fixUpCode apply the same two conditions in the
 * same order, so every reported tablespace gets a statement.
 */
package oracle.upgrade.commons.dbinspector.checks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.dbinspector.Check;
import oracle.upgrade.commons.dbinspector.ChecksEngine;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.Tablespace;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "checkdev1", fixable = true, lastModified = "02/14/19")
public class tablespaces extends Check {

    /**
     * Sets up a fixable PRECHECKS warning, with PDBCompatible true and both version limits NONE.
     */
    public tablespaces(ChecksEngine engine) {
        super(engine);
        this.PDBCompatible = true;
        this.fixable = true;
        this.minIncVersion = "NONE";
        this.maxExcVersion = "NONE";
        this.introducedInRelease = "18";
        this.stage = Stage.PRECHECKS;
        this.severity = Severity.WARNING;
    }

    @Override
    public Action checkCode(String oh, String conName) throws SQLException {
        int inc_by_cnt = 0;
        List<Tablespace> tbs = this.engine.tablespaces(conName);
        List<String> tbsString = new ArrayList<String>();
        for (Tablespace tb : tbs) {
            // getTotalSpace runs the undo_tablespace query once for each tablespace.
            long total_space = getTotalSpace(tb, conName);

            String tbs_action;

            // The branch order matters: a tablespace with autoextend on never gets Extend, even if
            // getToIncrease is positive. For example, with autoextend on, available 800 and
            // required total 1000, the action is the adjustment.
            if ((tb.getToIncrease() > 0 && !tb.isaFileHasAutoExtendOn())) {
                tbs_action = "Extend";
            } else if ((tb.isaFileHasAutoExtendOn() && (tb.getAvailable() < total_space))) {
                tbs_action = "Adjust  datafileMAXBYTES";
            } else {
                tbs_action = "None";
            }

            if (!tbs_action.equals("None")) {
                inc_by_cnt++;
                // Size fields are multiplied by Constants.c_mb before displayBytes. The row has 14
                // '@'-separated fields in the same order as the header columns.
                tbsString.add(
                        tb.getName() + "@" + tbs_action
                        + "@" + this.engine.displayBytes(tb.getAllocatedToTbs() * Constants.c_mb)
                        + "@" + this.engine.displayBytes(tb.getInUse() * Constants.c_mb)
                        + "@" + this.engine.displayBytes(tb.getAutoExtendAvail() * Constants.c_mb)
                        + "@" + this.engine.displayBytes(tb.getReqForUpgrade() * Constants.c_mb)
                        + "@" + this.engine.displayBytes(tb.getToIncrease() * Constants.c_mb)
                        + "@" + this.engine.displayBytes(tb.getMinReqForUpgrade() * Constants.c_mb)
                        + "@" + this.engine.displayBytes(tb.getAddAllocForUpgrade() * Constants.c_mb)
                        + "@" + tb.getFileNameInTbs()
                        + "@" + tb.isaFileHasAutoExtendOn()
                        + "@" + tb.isTempTbs()
                        + "@" + tb.isLocallyManaged()
                        + "@" + tb.getContents());
            }

        }

        // No tablespace needed action, so the check passes.
        if (inc_by_cnt == 0) {
            return Action.newJavaResult("SUCCESS");
        }

        String header = "Tablespace Name@TBS Action@Allocated Space@Used Space@Autoextend Size Available@Required Space for Upgrade@Required Space to Increase@Minimum Size Required for Upgrade@Additional Space to Allocate for Upgrade@Filename in Tablespace@Autoextend on@Is TempDB@Is Locally Managed@Contents";
        String reslt =
                engine.serializeTable(tbsString, "@", header);
        // The full table is also written to the auto-upgrade log.
        this.engine.getAutoUpgLogger().info("Tablespaces table\n" + reslt);

        return Action.newJavaResult(reslt);
    }

    @Override
    public Action fixUpCode(String oh, String conName, boolean run) throws SQLException {

        String checkCode = null;
        // All statements go into one anonymous PL/SQL block, one execute immediate each.
        StringBuilder sbFixup = new StringBuilder("DECLARE\nBEGIN\n");

        List<Tablespace> tbs = this.engine.tablespaces(conName);
        int inc_by_cnt = 0;

        for (Tablespace tb : tbs) {
            long total_space = getTotalSpace(tb, conName);

            if ((tb.getToIncrease() > 0 && !tb.isaFileHasAutoExtendOn())) {
                // TEMPORARY contents take a tempfile clause and all others a datafile clause.
                if (tb.getContents().equals("TEMPORARY")) {
                    sbFixup.append("execute immediate 'alter database tempfile ''");
                } else {
                    sbFixup.append("execute immediate 'alter database datafile ''");
                }

                // New size is allocated plus 110% of the shortfall, truncated, in MB. For example,
                // allocated 500 and shortfall 100 give resize 610M.
                sbFixup.append(tb.getFileNameInTbs()).append("'' resize ")
                        .append(tb.getAllocatedToTbs() + (int) (tb.getToIncrease() * 1.1))
                        .append("M';\n");
                inc_by_cnt++;

            } else if ((tb.isaFileHasAutoExtendOn() && (tb.getAvailable() < total_space))) {
                if (tb.getContents().equals("TEMPORARY")) {
                    sbFixup.append("execute immediate 'alter database tempfile ''");
                } else {
                    sbFixup.append("execute immediate 'alter database datafile ''");
                }
                // Max size is 105% of the required total, truncated, e.g. 1000 gives maxsize
                // 1050M.
                sbFixup.append(tb.getFileNameInTbs()).append("'' autoextend on maxsize ")
                        .append((int) (total_space * 1.05))
                        .append("M';\n");

                inc_by_cnt++;
            }

        }

        sbFixup.append(" END;\n/");

        // With no statements, checkCode stays null and the action is built from null.
        if (inc_by_cnt > 0) {
            checkCode = sbFixup.toString();
        }

        return Action.newPlSqlAction(checkCode);
    }

    /**
     * Space required for the upgrade in a tablespace; the undo tablespace also
     * gets the additional undo space, scaled by parallel PDB upgrades when local
     * undo is disabled.
     * @param tb
     * @param conName
     * @return the total required space of the tablespace
     * @throws SQLException 
     */
    private long getTotalSpace(Tablespace tb, String conName) throws SQLException {
        String query = "SELECT value FROM v$parameter WHERE name = 'undo_tablespace';";
        // A missing result becomes an empty string, so equalsIgnoreCase below has a non-null
        // argument.
        String db_undo_tbs = this.sql.simpleQueryNoError(conName, query);
        long total_space;

        if (db_undo_tbs == null) {
            db_undo_tbs = "";
        }

        if (tb.getName().equalsIgnoreCase(db_undo_tbs)) {
            // For the undo tablespace, the minimum requirement plus the engine's extra undo space
            // is multiplied by the number of PDBs upgraded in parallel when local undo is off. For
            // example, (400 + 100) × 4 = 2000.
            total_space = tb.getMinReqForUpgrade() + this.engine.get_addl_undo_space(conName);

            // NUM_PDBS_UPG_IN_PARALLEL must parse as an int, or NumberFormatException propagates.
            int pdbs_para = Integer.parseInt(this.engine.val("NUM_PDBS_UPG_IN_PARALLEL"));
            if (!isLocalUndoEnabled(conName) && (pdbs_para > 1)) {
                total_space *= pdbs_para;
            }
        } else {
            total_space = tb.getMinReqForUpgrade();
        }
        return total_space;
    }

    private boolean isLocalUndoEnabled(String conName) throws SQLException {
        String undoQuery = "SELECT COUNT(*) FROM DATABASE_PROPERTIES"
                + " WHERE PROPERTY_NAME='LOCAL_UNDO_ENABLED'"
                + " AND PROPERTY_VALUE='TRUE';";
        String undoResult = this.sql.simpleQuery(conName, undoQuery);
        // The query result must be numeric. Any count above 0 means a LOCAL_UNDO_ENABLED property
        // set to TRUE exists.
        int undoNumber = Integer.parseInt(undoResult);

        return undoNumber > 0;
    }
}
