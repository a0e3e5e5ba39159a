/*
 * Keeps one JobProgress per job id, in the order jobs were first added. It converts them to and
 * from a JSON object whose jobs array holds each job's own JSON.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonValue;

import oracle.upgrade.commons.pojos.JobProgress;

/**
 * Progress of every job of a run (progress.json).
 */
public class Progress {

    private final Map<Integer, JobProgress> jobs = new LinkedHashMap<>();

    public Progress() {
    }

    public Progress(JsonObject json) {
        for (JsonValue v : json.getJsonArray("jobs")) {
            JobProgress jp = new JobProgress((JsonObject) v);
            // A later entry with the same job id replaces the earlier one.
            jobs.put(jp.getJobId(), jp);
        }
    }

    /** The progress of a job, created with the given stage count when new. */
    public synchronized JobProgress job(int jobId, String dbName, int stageCount) {
        // dbName and stageCount only matter on the first call for a job id; later calls return the
        // existing entry unchanged.
        return jobs.computeIfAbsent(jobId, k -> new JobProgress(jobId, dbName, stageCount));
    }

    public synchronized JsonObject toJson() {
        JsonArrayBuilder a = Json.createArrayBuilder();
        for (JobProgress jp : jobs.values()) {
            a.add(jp.toJson());
        }
        return Json.createObjectBuilder().add("jobs", a).build();
    }
}
