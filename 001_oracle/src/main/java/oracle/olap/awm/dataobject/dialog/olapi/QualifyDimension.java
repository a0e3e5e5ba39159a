package oracle.olap.awm.dataobject.dialog.olapi;

import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/*
 * One dimension of a measure qualification: the dimension, the member it is fixed to (null for
 * none) and the member's shown text.
 */
public class QualifyDimension {
    private MdmPrimaryDimension dimension;
    private String dimensionMember;
    private String description;

    public QualifyDimension(MdmPrimaryDimension dimension, String dimensionMember, String description) {
        this.dimension = dimension;
        this.dimensionMember = dimensionMember;
        this.description = description;
    }

    public MdmPrimaryDimension getDimension() {
        return dimension;
    }

    public String getDimensionMember() {
        return dimensionMember;
    }

    public void setDimensionMember(String dimensionMember) {
        this.dimensionMember = dimensionMember;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
