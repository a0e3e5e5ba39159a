/*
 * Stand-in for the OLAP metadata library's metadata object base class: an in-memory object with an ID, a
 * name and a description, registered with its metadata provider.
 */
package oracle.olapi.metadata.mdm;

public abstract class MdmObject {
    private final String id;
    private final String name;
    private final String description;

    protected MdmObject(MdmMetadataProvider provider, String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description == null ? "" : description;
        provider.register(this);
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The description, or "" when none was given. */
    public String getDescription() {
        return description;
    }
}
