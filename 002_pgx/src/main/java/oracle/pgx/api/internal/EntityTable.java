/*
 * Shared description of a vertex or edge table: entity type, name, transient flag, a map of named
 * properties and an optional label property. The entity type is set only by the constructors, and
 * the label and property setters assert that incoming properties share it. The entity type, label
 * and property accessors are marked @JsonIgnore.
 */
package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.util.PrettyPrint;

public abstract class EntityTable {

    private EntityType entityType;

    private String name;
    /**
     * A Java keyword cannot name a field, so the flag is mapped to the JSON name "transient".
     */
    @JsonProperty("transient")
    private boolean transientFlag;

    private Map<String, Property> props = new HashMap<>();
    private Property label;

    public EntityTable(EntityType entityType) {
        this.entityType = entityType;
    }

    public EntityTable(EntityType entityType, String name, boolean isTransient) {
        this.entityType = entityType;
        this.name = name;
        this.transientFlag = isTransient;
    }

    @JsonIgnore
    public EntityType getEntityType() {
        return entityType;
    }

    public String getName() {
        return name;
    }

    public boolean isTransient() {
        return transientFlag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTransient(boolean isTransient) {
        this.transientFlag = isTransient;
    }

    /**
     * Checked only with assertions enabled; null clears the label.
     */
    @JsonIgnore
    public void setLabel(Property property) {
        assert property == null || property.getEntityType() == this.entityType;
        this.label = property;
    }

    @JsonIgnore
    public Property getLabel() {
        return label;
    }

    @JsonIgnore
    public Map<String, Property> getProperties() {
        return props;
    }

    /**
     * Stores the given map itself, so later addProperty calls write into the caller's map.
     */
    @JsonIgnore
    public void setProperties(Map<String, Property> props) {
        this.props = props;
    }

    /**
     * With assertions on, a null property throws NullPointerException and a wrong type
     * AssertionError; with them off, any value is stored.
     */
    @JsonIgnore
    public void addProperty(String name, Property property) {
        assert property.getEntityType() == this.entityType;
        props.put(name, property);
    }

    @JsonIgnore
    public Set<String> getPropertyNames() {
        // Live key view that changes as properties are added.
        return props.keySet();

    }

    @Override
    public String toString() {
        return PrettyPrint.prettify(this);
    }

}
