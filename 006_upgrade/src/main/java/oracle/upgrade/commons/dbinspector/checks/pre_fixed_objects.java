/*
 * Pre-upgrade recommendation about fixed-object optimizer statistics. The check block prints
 * SUCCESS if a gather_fixed_objects_stats operation started within the last 8 days, or if any SYS
 * table named like X$ has a last_analyzed value. Otherwise it prints a documentation name, which
 * raises the recommendation. The fixup gathers fixed-object statistics through DBMS_STATS.
 */
package oracle.upgrade.commons.dbinspector.checks;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.Check;
import oracle.upgrade.commons.dbinspector.ChecksEngine;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "checkdev2", fixable = true, lastModified = "11/21/18")
public class pre_fixed_objects extends Check {


    /**
     * Sets up a fixable RECOMMEND check in PRECHECKS, with PDBCompatible true and both version
     * limits NONE.
     */
    public pre_fixed_objects(ChecksEngine engine) {
        super(engine);
        this.PDBCompatible = true;
        this.fixable = true;
        this.minIncVersion = "NONE";
        this.maxExcVersion = "NONE";
        this.introducedInRelease = "18";
        this.stage = Stage.PRECHECKS;
        this.severity = Severity.RECOMMEND;
    }

    @Override
    public Action checkCode(String oh, String conName) {
        // The RETURN after the first SUCCESS skips the dictionary count, so only one SUCCESS line
        // is printed. Doubled quotes inside the execute immediate text become single quotes in the
        // executed query. For example, if the last gather was 10 days ago and no X$ table has
        // last_analyzed set, the block prints doc_name with the guide title chosen by the version
        // IF chain.
        String checkCode = engine.assemble(
                "DECLARE",
                "  fixed_objects_stats_recent  NUMBER := 0;",
                "  has_stats_cnt  number := 0;  -- # of fixed object tables that have stats",
                "  doc_name       VARCHAR2(80) := '';",
                "BEGIN",
                "  select COUNT(operation) into fixed_objects_stats_recent",
                "  from DBA_OPTSTAT_OPERATIONS ",
                "  where operation ='gather_fixed_objects_stats' ",
                "  and start_time > systimestamp -  INTERVAL '8'  DAY;",
                "  -- If recent enough we are good",
                "  IF (fixed_objects_stats_recent != 0) THEN",
                "    DBMS_OUTPUT.PUT_LINE('SUCCESS');",
                "    RETURN;",
                "  END IF;",
                "  -- find # of fixed object tables that have had stats collected",
                "  execute immediate 'select count(*) from sys.dba_tab_statistics",
                "               where owner = ''SYS'' and table_name like ''X$%''",
                "               and last_analyzed is not null'",
                "  into has_stats_cnt;",
                "",
                "  -- if none of the fixed obj tables have had stats collected",
                "  -- then gather fixed objects stats",
                "  -- else do nothing",
                "  if has_stats_cnt > 0 then",
                "     DBMS_OUTPUT.PUT_LINE('SUCCESS');",
                "  else",
                "      doc_name := 'DB_VERSION_3_DOTS';",
                "      IF ('DB_VERSION_1_DOT' = '11.2') THEN",
                "        doc_name := doc_name || ' Oracle Database Performance Tuning Guide';",
                "      ELSIF ('DB_VERSION_1_DOT' = '12.1' OR 'DB_VERSION_3_DOTS' = '12.2.0.1') THEN",
                "        doc_name := doc_name || ' Oracle Database SQL Tuning Guide';",
                "      ELSE",
                "        doc_name := doc_name || ' Oracle Database Upgrade Guide';",
                "      END IF;",
                "      DBMS_OUTPUT.PUT_LINE(doc_name);",
                "  end if;",
                "END;",
                "/");


        return Action.newPlSqlAction(checkCode);
    }

    @Override
    public Action fixUpCode(String oh, String conName, boolean run) {
        // The fix ignores the run flag and always returns the same gather block, terminated by
        // "/".
        String fixUpCode = engine.assemble(
                "DECLARE",
                "BEGIN",
                "   SYS.DBMS_STATS.GATHER_FIXED_OBJECTS_STATS;",
                "END;",
                "/");

        return Action.newPlSqlAction(fixUpCode);
    }
}
