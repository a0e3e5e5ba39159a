/*
 * Edge form of EntityTable: it fixes the entity type to EDGE, adds the names of the source and
 * destination vertex tables, and offers the inherited label and property accessors under edge
 * names. Those accessors forward straight to EntityTable, so they read and write the same label
 * field and property map.
 */
package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Set;

import oracle.pgx.common.types.EntityType;

public class EdgeTable extends EntityTable {

    protected String sourceVertexTableName;
    protected String destinationVertexTableName;

    public EdgeTable() {
        // Name, transient flag and both vertex table names stay unset until their setters run.
        super(EntityType.EDGE);
    }

    public EdgeTable(String name, String sourceVertexTableName, String destinationVertexTableName, boolean isTransient) {
        super(EntityType.EDGE, name, isTransient);
        this.sourceVertexTableName = sourceVertexTableName;
        this.destinationVertexTableName = destinationVertexTableName;
    }

    public EdgeTable(String name, boolean isTransient) {
        // Both vertex table names stay null here.
        this(name, null, null, isTransient);
    }

    public String getSourceVertexTableName() {
        return sourceVertexTableName;
    }

    public void setSourceVertexTableName(String sourceVertexTableName) {
        this.sourceVertexTableName = sourceVertexTableName;
    }

    public String getDestinationVertexTableName() {
        return destinationVertexTableName;
    }

    public void setDestinationVertexTableName(String destinationVertexTableName) {
        this.destinationVertexTableName = destinationVertexTableName;
    }

    public void setEdgeLabel(Property property) {
        // EntityTable.setLabel asserts the property is null or of EDGE type when assertions are
        // enabled.
        this.setLabel(property);
    }

    public Property getEdgeLabel() {
        return this.getLabel();
    }

    public Map<String, Property> getEdgeProperties() {
        return this.getProperties();
    }

    public void setEdgeProperties(Map<String, Property> edgeProps) {
        this.setProperties(edgeProps);
    }

    public void addEdgeProperty(String name, Property property) {
        // A name already present is replaced; see EntityTable.addProperty for the type assert.
        this.addProperty(name, property);
    }

    @JsonIgnore
    public Set<String> getEdgePropertyNames() {
        return this.getPropertyNames();
    }
}
