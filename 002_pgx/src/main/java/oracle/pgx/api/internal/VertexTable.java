package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Set;

import oracle.pgx.common.types.EntityType;

/**
 * Define a Vertex Table view for Vertex properties.
 */
public class VertexTable extends EntityTable {

  public VertexTable() {
    // The entity type is always VERTEX for this table.
    super(EntityType.VERTEX);
  }

  public VertexTable(String name, boolean transientFlag) {
    super(EntityType.VERTEX, name, transientFlag);
  }

  /**
   * update the vertex label property
   *
   * @param nodeLabels
   *   the vertex label property
   */
  public void setVertexLabels(Property nodeLabels) {
    // The vertex-named accessors below only delegate to the EntityTable label and property
    // methods.
    setLabel(nodeLabels);
  }

  /**
   * Get Vertex label property
   *
   * @return vertex label property
   */
  public Property getVertexLabels() {
    return getLabel();
  }

  /**
   * Get Vertex properties
   *
   * @return Vertex properties
   */
  public Map<String, Property> getVertexProperties() {
    return getProperties();
  }

  /**
   * Update Vertex properties for this vertex table
   * @param nodeProps
   *  vertex properties
   */
  public void setVertexProperties(Map<String, Property> nodeProps) {
    setProperties(nodeProps);
  }

  /**
   * Add a Vertex property to this table
   *
   * @param name
   *  property name
   * @param property
   *  the property itself
   */
  public void addVertexProperty(String name, Property property) {
    // Delegates to addProperty; the name is passed separately from the Property.
    addProperty(name, property);
  }

  /**
   * Get Vertex property names in this table
   */
  @JsonIgnore
  public Set<String> getVertexPropertyNames() {
    return getPropertyNames();
  }
}
