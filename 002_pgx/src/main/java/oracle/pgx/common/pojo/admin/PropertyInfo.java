package oracle.pgx.common.pojo.admin;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

/**
 * What the server tells an administrator about a property of a graph.
 */
@XmlRootElement
public final class PropertyInfo {
    public String name;
    public EntityType entityType;
    public PropertyType type;
    public int dimension;
}
