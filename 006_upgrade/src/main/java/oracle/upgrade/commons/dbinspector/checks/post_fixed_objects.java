/*
 * Post-upgrade recommendation whose check block never prints SUCCESS. It always outputs a
 * documentation name built from a version string and a guide title, so the recommendation is
 * always raised. The fixup gathers fixed-object statistics through DBMS_STATS. Both methods return
 * PL/SQL actions built with engine.assemble.
 */
package oracle.upgrade.commons.dbinspector.checks;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.Check;
import oracle.upgrade.commons.dbinspector.ChecksEngine;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "checkdev2", fixable = true, lastModified = "11/21/18")
public class post_fixed_objects extends Check {

    /**
     * Sets up a fixable RECOMMEND check in POSTCHECKS, with PDBCompatible true and both version
     * limits NONE.
     */
    public post_fixed_objects(ChecksEngine engine) {
        super(engine);
        this.PDBCompatible = true;
        this.fixable = true;
        this.minIncVersion = "NONE";
        this.maxExcVersion = "NONE";
        this.introducedInRelease = "18";
        this.stage = Stage.POSTCHECKS;
        this.severity = Severity.RECOMMEND;
    }

    @Override
    public Action checkCode(String oh, String conName) {
        String checkCode = engine.assemble(
                "DECLARE",
                "doc_name              VARCHAR2(80) := '';",
                "BEGIN",
                "-- this CHECK always fails... it always produces the recommendations.",
                "",
                "   doc_name := 'DB_VERSION_3_DOTS';",
                "",
                "   IF ('DB_VERSION_1_DOT' = '11.2') THEN",
                "     doc_name := doc_name || ' Oracle Database Performance Tuning Guide';",
                "   ELSIF ('DB_VERSION_1_DOT' = '12.1' OR 'DB_VERSION_3_DOTS' = '12.2.0.1') THEN",
                "     doc_name := doc_name || ' Oracle Database SQL Tuning Guide';",
                "   ELSE",
                "     doc_name := doc_name || ' Oracle Database Upgrade Guide';",
                "   END IF;",
                "   DBMS_OUTPUT.PUT_LINE(doc_name);",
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
                "  SYS.DBMS_STATS.GATHER_FIXED_OBJECTS_STATS;",
                "END;",
                "/");

        return Action.newPlSqlAction(fixUpCode);

    }


}
