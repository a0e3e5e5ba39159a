/*
 * Process-wide single holder of the current Status. setStatus swaps in another instance, and write
 * serializes whichever one is current into the status directory.
 */
package oracle.upgrade.autoupgrade.utils.status;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.upgrade.autoupgrade.utils.pojos.Status;
import oracle.upgrade.autoupgrade.utils.schema.Constants;

/**
 * Holds the run's {@link Status} and writes it to status.json.
 */
public final class ManageStatus {

    private static final ManageStatus INSTANCE = new ManageStatus();
    /**
     * Marked volatile so that a Status swapped in by one thread is seen by the others; setJobNo
     * always acts on the current one.
     */
    private volatile Status status = new Status();

    private ManageStatus() {
    }

    public static ManageStatus getInstance() {
        return INSTANCE;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setJobNo(String db, int jobId) {
        status.setJobNo(db, jobId);
    }

    /** Writes status.json into a status directory. */
    public synchronized void write(String statusDir) throws IOException {
        Path dir = Paths.get(statusDir);
        // The directory is created first so a missing one does not fail the write; an existing
        // file is overwritten.
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(Constants.DB_STATUS_FILE), status.toJson().toString());
    }
}
