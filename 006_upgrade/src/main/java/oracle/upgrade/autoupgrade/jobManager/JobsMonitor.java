/*
 * Reports whether a saved job has reached FINISHED; any other status counts as not successful.
 */
package oracle.upgrade.autoupgrade.jobManager;

import oracle.upgrade.commons.pojos.Job;

/**
 * Answers questions about saved jobs.
 */
public final class JobsMonitor {

    private JobsMonitor() {
    }

    public static boolean checkForSuccessfulJob(Job job) {
        return job.getStatus() == Job.JobStatus.FINISHED;
    }
}
