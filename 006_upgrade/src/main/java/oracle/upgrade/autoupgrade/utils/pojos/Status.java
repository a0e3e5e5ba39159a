/*
 * Keeps a map of string fields per database name, created on first use with dbName already set. It
 * converts these to and from a JSON object whose jobs array has one object per database.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonValue;

/**
 * Status of every job of a run (status.json): job number, log directory, stage, state and last
 * message, per database.
 */
public class Status {

    private final Map<String, Map<String, String>> dbs = new LinkedHashMap<>();

    public Status() {
    }

    public Status(JsonObject json) {
        for (JsonValue v : json.getJsonArray("jobs")) {
            JsonObject o = (JsonObject) v;
            Map<String, String> m = entry(o.getString("dbName"));
            for (String k : o.keySet()) {
                // Non-string JSON values are kept as their JSON text, so the number 101 becomes
                // the string 101. Entries with the same dbName merge into one map, and later
                // fields win.
                m.put(k, o.get(k).getValueType() == JsonValue.ValueType.STRING ? o.getString(k) : o.get(k).toString());
            }
        }
    }

    /**
     * Not synchronized itself; it is called only from the synchronized setters or the constructor.
     */
    private Map<String, String> entry(String db) {
        return dbs.computeIfAbsent(db, k -> {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("dbName", k);
            return m;
        });
    }

    public synchronized void setLogDirectory(String db, String dir) {
        entry(db).put("logDirectory", dir);
    }

    public synchronized void setJobNo(String db, int jobNo) {
        entry(db).put("jobNo", String.valueOf(jobNo));
    }

    public synchronized void update(String db, String stage, String status, String message) {
        Map<String, String> m = entry(db);
        m.put("stage", stage);
        m.put("status", status);
        m.put("message", message);
    }

    public synchronized JsonObject toJson() {
        JsonArrayBuilder a = Json.createArrayBuilder();
        for (Map<String, String> m : dbs.values()) {
            javax.json.JsonObjectBuilder b = Json.createObjectBuilder();
            // Every value is written as a JSON string, so a jobNo that is read back is a string
            // too.
            m.forEach(b::add);
            a.add(b);
        }
        return Json.createObjectBuilder().add("jobs", a).build();
    }
}
