/*
 * Builds a job's log file inside its job directory, named after the current date.
 */
package oracle.upgrade.autoupgrade.utils.schema;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Job-level helpers.
 */
public final class Utilities {

    private Utilities() {
    }

    /** The log of a job: {@code <job directory>/autoupgrade_<yyyyMMdd>.log}. */
    public static UpgLogger createLogger(Job job, UpgradeConfig uc) {
        // BASIC_ISO_DATE gives yyyyMMdd, so runs of one job on different days write to different
        // files. The job directory must already be registered by addPaths.
        String name = "autoupgrade_" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ".log";
        return new UpgLogger(uc.path(Directories.JOB_DIRECTORY.name()) + File.separator + name, true);
    }
}
