/*
 * Mutable record of one job stage's progress. It can be built fresh or read back from a JSON
 * object, updated with a percentage and a timestamp, and written out again as JSON. The owning
 * JobProgress is held as a reference but is never written out, and the stage name always comes
 * from the caller, not from the JSON.
 */
package oracle.upgrade.commons.pojos;

import javax.json.Json;
import javax.json.JsonObject;

/**
 * Progress of one stage of a job.
 */
public class StageProgress {
    protected String stage;
    protected boolean isCDB;
    protected JobProgress jobProgress;
    protected String lastUpdateTime;
    protected int percentCompleted;
    protected String additionalInfo = "";

    public StageProgress() {
    }

    public StageProgress(String stage, boolean isCDB, JobProgress jobProgress, String time) {
        this.stage = stage;
        this.isCDB = isCDB;
        this.jobProgress = jobProgress;
        this.lastUpdateTime = time;
    }

    /**
     * Missing keys fall back to false, an empty string or 0, so a partial object still loads; a
     * "stage" key in the JSON is ignored in favour of the argument.
     */
    public StageProgress(JsonObject json, JobProgress jobProgress, String stage) {
        this.stage = stage;
        this.jobProgress = jobProgress;
        this.isCDB = json.getBoolean("isCDB", false);
        this.lastUpdateTime = json.getString("lastUpdateTime", "");
        this.percentCompleted = json.getInt("percentCompleted", 0);
        this.additionalInfo = json.getString("additionalInfo", "");
    }

    public String getStage() {
        return stage;
    }

    public int getPercentCompleted() {
        return percentCompleted;
    }

    /**
     * Percentage and timestamp are set together, so lastUpdateTime belongs to the latest
     * percentage; percent is not range-checked.
     */
    public void setPercentCompleted(int percent, String time) {
        this.percentCompleted = percent;
        this.lastUpdateTime = time;
    }

    /**
     * Null times and info are written as empty strings because the javax.json builder does not
     * accept a null String value.
     */
    public JsonObject toJson() {
        return Json.createObjectBuilder().add("stage", stage).add("isCDB", isCDB)
                .add("lastUpdateTime", lastUpdateTime == null ? "" : lastUpdateTime)
                .add("percentCompleted", percentCompleted)
                .add("additionalInfo", additionalInfo == null ? "" : additionalInfo).build();
    }
}
