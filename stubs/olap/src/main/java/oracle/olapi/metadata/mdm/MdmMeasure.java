/*
 * Stand-in for the OLAP metadata library's measure: belongs to a cube; its ID is CUBE.NAME and its
 * dimensions are the cube's.
 */
package oracle.olapi.metadata.mdm;

public abstract class MdmMeasure extends MdmObject {
    private final MdmCube cube;

    protected MdmMeasure(MdmCube cube, String name, String description) {
        super(cube.getMetadataProvider(), cube.getName() + "." + name, name, description);
        this.cube = cube;
        cube.addMeasure(this);
    }

    public MdmCube getCube() {
        return cube;
    }
}
