/*
 * Stand-in for the OLAP metadata library's metadata provider: holds the in-memory metadata objects by ID.
 */
package oracle.olapi.metadata.mdm;

import java.util.LinkedHashMap;
import java.util.Map;

public class MdmMetadataProvider {
    private final Map<String, MdmObject> objects = new LinkedHashMap<>();

    void register(MdmObject object) {
        objects.put(object.getID().toUpperCase(), object);
    }

    /** Returns the object with the given ID (ignoring case), or null. */
    public MdmObject getMetadataObject(String id) {
        return id == null ? null : objects.get(id.toUpperCase());
    }
}
