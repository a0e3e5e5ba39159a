/*
 * Process-wide single holder of the current Progress. setProgress swaps in another instance, such
 * as one read back from JSON, and write serializes whichever one is current.
 */
package oracle.upgrade.autoupgrade.utils.status;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.upgrade.autoupgrade.utils.pojos.Progress;
import oracle.upgrade.autoupgrade.utils.schema.Constants;

/**
 * Holds the run's {@link Progress} and writes it to progress.json.
 */
public final class ManageProgress {

    private static final ManageProgress INSTANCE = new ManageProgress();
    /**
     * Marked volatile so that a Progress swapped in by one thread is seen by the others.
     */
    private volatile Progress progress = new Progress();

    private ManageProgress() {
    }

    public static ManageProgress getInstance() {
        return INSTANCE;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    /** Writes progress.json into a status directory. */
    public synchronized void write(String statusDir) throws IOException {
        Path dir = Paths.get(statusDir);
        // Creating the directory first lets the first write succeed; writeString then replaces any
        // earlier file.
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(Constants.DB_PROGRESS_FILE), progress.toJson().toString());
    }
}
