/*
 * Stand-in for the OLAP metadata library's cube: an owner, a name, an ET view name, its dimensions and measures.
 */
package oracle.olapi.metadata.mdm;

import java.util.ArrayList;
import java.util.List;

public class MdmCube extends MdmObject {
    private final MdmMetadataProvider provider;
    private final String owner;
    private final String etViewName;
    private final List<MdmPrimaryDimension> dimensions = new ArrayList<>();
    private final List<MdmMeasure> measures = new ArrayList<>();

    public MdmCube(MdmMetadataProvider provider, String owner, String name, String description, String etViewName) {
        super(provider, name, name, description);
        this.provider = provider;
        this.owner = owner;
        this.etViewName = etViewName;
    }

    public MdmMetadataProvider getMetadataProvider() {
        return provider;
    }

    public String getOwnerName() {
        return owner;
    }

    public String getETViewName() {
        return etViewName;
    }

    public void addDimension(MdmPrimaryDimension dimension) {
        dimensions.add(dimension);
    }

    public List<MdmPrimaryDimension> getDimensions() {
        return dimensions;
    }

    void addMeasure(MdmMeasure measure) {
        measures.add(measure);
    }

    public List<MdmMeasure> getMeasures() {
        return measures;
    }

    /** Returns the measure with the given name (ignoring case), or null. */
    public MdmMeasure getMeasure(String name) {
        for (MdmMeasure m : measures) {
            if (m.getName().equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }
}
