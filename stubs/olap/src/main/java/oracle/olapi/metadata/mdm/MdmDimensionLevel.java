/*
 * Stand-in for the OLAP metadata library's dimension level: its members by name; ID DIM.LEVEL.
 */
package oracle.olapi.metadata.mdm;

import java.util.ArrayList;
import java.util.List;

public class MdmDimensionLevel extends MdmObject {
    private final List<String> members = new ArrayList<>();

    MdmDimensionLevel(MdmPrimaryDimension dimension, String name, String description) {
        super(dimension.getMetadataProvider(), dimension.getName() + "." + name, name, description);
    }

    public List<String> getMembers() {
        return members;
    }

    public MdmDimensionLevel addMembers(String... add) {
        for (String m : add) {
            members.add(m);
        }
        return this;
    }
}
