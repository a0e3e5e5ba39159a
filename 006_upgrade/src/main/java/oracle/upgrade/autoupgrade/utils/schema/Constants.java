/*
 * Holds the fixed values for upgrade jobs: return codes, limits, file permission bits, file names,
 * SQL and SQL*Plus command text, and patterns for spotting errors in command output. The three
 * static methods fill names and paths into fixed templates to build the SQL for describing a
 * non-CDB, checking it can be plugged in, creating the PDB and converting it. The class holds only
 * static members and cannot be instantiated.
 */
package oracle.upgrade.autoupgrade.utils.schema;

import java.io.File;

/**
 * Constants used internally or in database.
 */
public final class Constants {

    /**
     * The error return code
     */
    public static final int    ERROR                         = 1;

    /**
     * The success return code
     */
    public static final int    SUCCESS                       = 0;
    public static final String DSP_EXCHANGE_KILL_MSG         = "FALSE";

    public static final long   MAXUPG_FILESIZE               = 400000000;
    public static final long   MAXUPG_WAITTIME               = 15 * 60 * 1000;           // wait up to 15 mins
    public static final int    MAXUPG_LOGS                   = 8;

    /**
     * Constant for MINUTE_IN_MILLI_SECOND delay
     */
    public static final int    MINUTE_IN_MILLI_SEC           = 60 * 1000;

    /**
     * File/Directory permission bits
     */
    public static final int    S_IRUSR                       = 0400;
    /**
     * The leading zero makes these octal literals, so 0400 is 256. The bits combine with |; for
     * example, S_IRUSR | S_IWUSR | S_IRGRP gives 0640, which is 416.
     */
    public static final int    S_IWUSR                       = 0200;
    public static final int    S_IXUSR                       = 0100;

    public static final int    S_IRGRP                       = 040;
    public static final int    S_IWGRP                       = 020;
    public static final int    S_IXGRP                       = 010;

    public static final int    S_IROTH                       = 4;
    public static final int    S_IWOTH                       = 2;
    public static final int    S_IXOTH                       = 1;

    public static final String TIME_TO_GO_AWAY               = "TIME_TO_GO_AWAY";
    public static final String PROCESS_KILLED                = "process was killed successfully.";
    public static final String GRP_PREFIX                    = "AUTOUPGRADE_221145114461854_";
    public static final String GLOBAL_PARAM_PREFIX           = "global";

    public static final String ABORT_FILE                    = "catctl_abort.txt";
    public static final String CATCTL_PL                     = "catctl.pl";
    public static final long   MAX_WAIT_FOR_UPGRADE_ABORT    = 60000;
    public static final long   MAX_WAIT_FOR_DISPATCHER_ABORT = 90000;
    public static final long   MAX_UPG_SLEEP                 = 5000;

    public static final String DB_PROGRESS_FILE              = "progress.json";
    public static final String DB_STATUS_FILE                = "status.json";
    public static final String FINISHED                      = "100%";
    public static final String REMAINING                     = "0%";
    public static final String ORACLE_SCRIPT_TRUE            = "alter session set \"_oracle_script\" = true;";
    public static final String JOB_QUEUE_PROCESSES           = "alter system set job_queue_processes=0 scope=memory;";
    /**
     * The [] in this text and in STARTUP_PFILE is not replaced here, so a name or path has to be
     * put in before the text is run.
     */
    public static final String OPEN_PLUGGABLE_DB             = "alter pluggable database [] open;";
    public static final String OPEN_PLUGGABLE_SEED           = "alter pluggable database PDB$SEED open read only;";

    public static final String SHUTDOWN_IMMEDIATE            = "shutdown immediate";
    public static final String STARTUP                       = "startup";
    public static final String STARTUP_MOUNT                 = "startup mount";
    public static final String ALTER_DATABASE_RO             = "alter database open read only;";

    public static final String STARTUP_PFILE                 = "startup pfile = '[]'";
    /**
     * Together with a descriptor path and END_STMT this forms one call. For example,
     * DESCRIBE_NONCDB + "/tmp/db1.xml" + END_STMT gives exec dbms_pdb.describe(pdb_descr_file =>
     * '/tmp/db1.xml');.
     */
    public static final String DESCRIBE_NONCDB               = " exec dbms_pdb.describe(pdb_descr_file => '";
    public static final String END_STMT                     = "');";
    public static final String DOT_XML                       = ".xml";
    public static final String DOT_SQL                       = ".sql";
    public static final String SEMI_COLON                    = ";";

    /**
     * Enquires this view: select con_id, type, message, status from PDB_PLUG_IN_VIOLATIONS where type = 'ERROR' and status = 'PENDING' order by time;
     */
    public static final String CHECK_PDB_PLUG_IN_VIOLATIONS = String.join("\n",
            "select  con_id, type, message, status from ",
            "PDB_PLUG_IN_VIOLATIONS ",
            "where type = 'ERROR' and status = 'PENDING' ",
            "order by time;");
    /**
     * Matches pdb altered with errors anywhere in a line, with any run of whitespace between the
     * words.
     */
    public static final String WARNING_PDB = ".*pdb\\s+altered\\s+with\\s+errors.*";
    /**
     * Anchored at the start of the line, so only lines beginning with ORA-, PLS-, Warning or SP2-
     * match. An ORA- code later in a line does not match.
     */
    public static final String REAL_ERRORS = "^(ORA-|PLS-|Warning|SP2-)";
    public static final String WARNING_PDB_CLOSED = "^ORA-65020.*";

    /**
     * This is the same file name that getNCDBPDBSQL spools into.
     */
    public static final String OUTPUT_NONCDB = "noncdbtopdb.log";

    /**
     * The anonymous block prints YES or NO depending on whether the descriptor is compatible under
     * that container name. SERVEROUTPUT ON is needed for the DBMS_OUTPUT line to appear, and the
     * closing / line makes SQL*Plus run the block.
     */
    public static String getChkPlgStmt(String descriptorFile, String container) {
        return String.join("",
                "SET feedback off SERVEROUTPUT ON\n ",
                "DECLARE \n",
                "  compatible CONSTANT VARCHAR2(3) := CASE DBMS_PDB.CHECK_PLUG_COMPATIBILITY(",
                "  pdb_descr_file => '", descriptorFile, "', pdb_name => '", container, "') WHEN TRUE THEN 'YES' ELSE 'NO' ",
                "END; \n",
                "BEGIN \n",
                "DBMS_OUTPUT.PUT_LINE(compatible); \n",
                "END; \n",
                "/");
    }

    /**
     * Takes the container first, unlike getChkPlgStmt. For example, ("PDB1", "/tmp/db1.xml") gives
     * create pluggable database PDB1  using '/tmp/db1.xml' nocopy tempfile reuse;.
     */
    public static String getCreatePDBStmt(String container, String descriptorFile) {
        return String.join("", "create pluggable database ", container, "  using '", descriptorFile, "' nocopy tempfile reuse;");
    }

    /**
     * Spooling starts first so that every later step's output lands in path/noncdbtopdb.log. The
     * session switches to the container before startup so that the startup applies to it.
     * noncdb_to_pdb.sql from oh then runs before the PDB is force-opened read write.
     */
    public static String getNCDBPDBSQL(String path, String container, String oh) {
        return String.join("",
                "spool ", path, File.separator, "noncdbtopdb.log\n",
                "alter session set container=", container, ";\n",
                "startup \n",
                "start ", oh, "/rdbms/admin/noncdb_to_pdb.sql\n",
                "alter pluggable database ", container, " open read write force;\n",
                "spool off\n");
    }

    public static String NON_CDB_TO_PDB_SCRIPT      = "noncdbtopdbsql";
    public static String CREATE_PLUGGABLE_DB_SCRIPT = "createpluggagledbsql";

    /**
     * Named booleans so that a call site reads as upgrade mode or opening PDBs rather than as a
     * bare true or false.
     */
    public static final boolean OPEN_IN_UPGRADE_MODE = true;
    public static final boolean OPEN_IN_NORMAL_MODE = false;
    public static final boolean OPEN_PDBS = true;
    public static final boolean OPEN_ROOT_ONLY = false;


    private Constants() {
    }

}
