/*
 * Stand-in for the OLAP metadata library's time dimension: a dimension marked as holding time periods.
 */
package oracle.olapi.metadata.mdm;

public class MdmTimeDimension extends MdmPrimaryDimension {
    public MdmTimeDimension(MdmMetadataProvider provider, String name, String description) {
        super(provider, name, description);
    }
}
