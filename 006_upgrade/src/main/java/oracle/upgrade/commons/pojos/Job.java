package oracle.upgrade.commons.pojos;

import java.io.Serializable;
import java.time.LocalDateTime;

import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * One upgrade job: a database, its current stage and status. Saved with the run's state so a
 * re-run can resume it.
 */
public final class Job implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Job states. */
    public enum JobStatus { PENDING, RUNNING, FINISHED, FAILED }

    private final int jobId;
    private final String dbname;
    private volatile Stage stage;
    private volatile JobStatus status = JobStatus.PENDING;
    private LocalDateTime startTime;
    private volatile String details = "";

    public Job(int jobId, String dbname) {
        this.jobId = jobId;
        this.dbname = dbname;
    }

    public int getJobId() {
        return jobId;
    }

    public String getDbname() {
        return dbname;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public JobStatus getStatus() {
        return status;
    }

    public void setStatus(JobStatus status) {
        this.status = status;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
