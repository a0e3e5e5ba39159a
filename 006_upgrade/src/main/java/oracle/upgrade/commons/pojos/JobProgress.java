package oracle.upgrade.commons.pojos;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonValue;

/**
 * Progress of one job: its stages and the total percentage over the stages the job runs.
 */
public class JobProgress {
    private final int jobId;
    private final String dbName;
    private final int stageCount;
    private final List<StageProgress> stages = new ArrayList<>();
    private int totalPercentCompleted;
    private String lastUpdateTime = "";

    public JobProgress(int jobId, String dbName, int stageCount) {
        this.jobId = jobId;
        this.dbName = dbName;
        this.stageCount = Math.max(1, stageCount);
    }

    public JobProgress(JsonObject json) {
        this.jobId = json.getInt("jobId");
        this.dbName = json.getString("dbName");
        this.stageCount = json.getInt("stageCount", 1);
        this.totalPercentCompleted = json.getInt("totalPercentCompleted", 0);
        this.lastUpdateTime = json.getString("lastUpdateTime", "");
        for (JsonValue v : json.getJsonArray("stages")) {
            JsonObject s = (JsonObject) v;
            stages.add(new StageProgress(s, this, s.getString("stage")));
        }
    }

    public int getJobId() {
        return jobId;
    }

    /** The progress record of a stage, replacing an earlier one of the same stage. */
    public synchronized void addStage(StageProgress sp) {
        stages.removeIf(s -> s.getStage().equals(sp.getStage()));
        stages.add(sp);
    }

    public synchronized void computeTotalPercentCompleted() {
        int sum = 0;
        for (StageProgress s : stages) {
            sum += s.getPercentCompleted();
        }
        totalPercentCompleted = Math.min(100, sum / stageCount);
    }

    public void update(String time) {
        this.lastUpdateTime = time;
    }

    public synchronized JsonObject toJson() {
        JsonArrayBuilder a = Json.createArrayBuilder();
        for (StageProgress s : stages) {
            a.add(s.toJson());
        }
        return Json.createObjectBuilder().add("jobId", jobId).add("dbName", dbName).add("stageCount", stageCount)
                .add("totalPercentCompleted", totalPercentCompleted).add("lastUpdateTime", lastUpdateTime)
                .add("stages", a).build();
    }
}
