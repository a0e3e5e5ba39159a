/*
 * Stand-in for the OLAP metadata library's dimension: its hierarchies and levels, each level holding members.
 */
package oracle.olapi.metadata.mdm;

import java.util.ArrayList;
import java.util.List;

/**
 * addHierarchy and addLevel build a child, which registers itself with the provider, and append it
 * to a plain list.
 */
public class MdmPrimaryDimension extends MdmObject {
    private final MdmMetadataProvider provider;
    private final List<MdmHierarchy> hierarchies = new ArrayList<>();
    private final List<MdmDimensionLevel> levels = new ArrayList<>();

    public MdmPrimaryDimension(MdmMetadataProvider provider, String name, String description) {
        super(provider, name, name, description);
        this.provider = provider;
    }

    MdmMetadataProvider getMetadataProvider() {
        return provider;
    }

    public List<MdmHierarchy> getHierarchies() {
        return hierarchies;
    }

    public List<MdmDimensionLevel> getDimensionLevels() {
        return levels;
    }

    public MdmHierarchy addHierarchy(String name, String description) {
        MdmHierarchy h = new MdmHierarchy(this, name, description);
        hierarchies.add(h);
        return h;
    }

    public MdmDimensionLevel addLevel(String name, String description) {
        MdmDimensionLevel l = new MdmDimensionLevel(this, name, description);
        levels.add(l);
        return l;
    }
}
