/*
 * Stand-in for the OLAP metadata library's hierarchy: an ordered list of a dimension's levels; ID DIM.HIER.
 */
package oracle.olapi.metadata.mdm;

import java.util.ArrayList;
import java.util.List;

public class MdmHierarchy extends MdmObject {
    private final List<MdmDimensionLevel> levels = new ArrayList<>();

    MdmHierarchy(MdmPrimaryDimension dimension, String name, String description) {
        super(dimension.getMetadataProvider(), dimension.getName() + "." + name, name, description);
    }

    public List<MdmDimensionLevel> getLevels() {
        return levels;
    }

    /** Adds levels, top first. */
    public MdmHierarchy addLevels(MdmDimensionLevel... add) {
        for (MdmDimensionLevel l : add) {
            levels.add(l);
        }
        return this;
    }
}
