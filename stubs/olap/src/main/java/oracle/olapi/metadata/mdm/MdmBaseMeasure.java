/*
 * Stand-in for the OLAP metadata library's stored (base) measure of a cube.
 */
package oracle.olapi.metadata.mdm;

public class MdmBaseMeasure extends MdmMeasure {
    public MdmBaseMeasure(MdmCube cube, String name, String description) {
        super(cube, name, description);
    }
}
