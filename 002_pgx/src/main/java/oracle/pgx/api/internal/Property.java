package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * A domain class and a link-annotated representation of Node and Edge Properties.
 */

public class Property extends Self {
  /**
   * Zero marks a scalar property; a non-zero value is the vector dimension.
   */
  private int dimension;
  private String name;
  /**
   * Left out of JSON, so a deserialized Property has a null graph name until setGraphName is
   * called, even though equals and hashCode compare it.
   */
  @JsonIgnore
  private String graphName;
  private EntityType entityType;
  private PropertyType type;
  /**
   * Written to JSON under the key "transient", because the Java keyword cannot be used as a field
   * name.
   */
  @JsonProperty("transient")
  private boolean transientFlag;

  public Property() {}

  /**
   * Copies every field except graphName, and injects no links. The id is taken from the copied
   * name.
   */
  public Property(Property property) {
    this.name = property.name;
    this.entityType = property.entityType;
    this.type = property.type;
    this.dimension = property.dimension;
    this.transientFlag = property.transientFlag;
    setId(name);
  }

  /**
   * Fields are assigned before injectLinks, because the self link is built from graphName and
   * name.
   */
  public Property(String name, EntityType entityType, PropertyType type, int dimension,
                  boolean transientFlag, String graphName, URI baseUri) {
    this.name = name;
    this.entityType = entityType;
    this.type = type;
    this.dimension = dimension;
    this.transientFlag = transientFlag;
    this.graphName = graphName;
    setId(name);
    injectLinks(baseUri);
  }

  /**
   * Builds a scalar property (dimension 0) with no graph name and no links.
   */
  public Property(String name, EntityType entityType, PropertyType type, boolean transientFlag) {
    this.name = name;
    this.entityType = entityType;
    this.type = type;
    this.dimension = 0;
    this.transientFlag = transientFlag;
    setId(name);
  }

  /**
   * Get property name
   *
   * @return name of the property
   */
  public String getName() {
    return name;
  }

  /**
   * Get the EntityType
   *
   * this property applies to
   *
   * @return the EntityType
   */
  public EntityType getEntityType() {
    return entityType;
  }

  /**
   * Get PropertyType associated with
   *
   * this property
   *
   * @return the PropertyType
   */
  public PropertyType getType() {
    return type;
  }

  /**
   * Get property dimension, zero for scalar properties
   *
   * @return the dimension of this property
   */
  public int getDimension() {
    return dimension;
  }

  /**
   * Check whether this property is
   *
   * transient
   *
   * @return <code>true</code> if this property is transient
   */
  public boolean isTransient() {
    return transientFlag;
  }

  /**
   * Update property name
   *
   * @param name
   *  the name of the property
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Update entity type
   *
   * @param entityType
   *  the entity type
   */
  public void setEntityType(EntityType entityType) {
    this.entityType = entityType;
  }

  /**
   * Update property type
   *
   * @param type
   *  the property type
   */
  public void setType(PropertyType type) {
    this.type = type;
  }

  /**
   * Update dimension
   *
   * @param dimension
   *  the dimension of this property
   */
  public void setDimension(int dimension) {
    this.dimension = dimension;
  }

  /**
   * Set whether property is
   *
   * transient
   *
   * @param transientFlag
   *  <code>true</code> if property is transient
   */
  public void setTransient(boolean transientFlag) {
    this.transientFlag = transientFlag;
  }

  /**
   * Get graph name
   *
   * @return name of the graph that this property applies to
   */
  public String getGraphName() {
    return graphName;
  }

  /**
   * Set graph name associated with this property
   *
   * @param graphName
   *  name of the graph this property applies to
   */
  public void setGraphName(String graphName) {
    this.graphName = graphName;
  }

  /**
   * Reads the current graphName and name, so call it only after both are set.
   */
  public void injectLinks(URI baseUri) {
    Link selfLink = new Link(LinkRel.SELF, LinkTemplate.PROPERTY_SELF.generateLink(baseUri, graphName, name));
    addLinks(selfLink);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so an instance of a subclass never equals a plain Property.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Property property = (Property) o;
    // Links and id are not compared. Enum fields are compared by identity.
    return dimension == property.dimension &&
        transientFlag == property.transientFlag &&
        Objects.equal(name, property.name) &&
        Objects.equal(graphName, property.graphName) &&
        entityType == property.entityType &&
        type == property.type;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares. Keep the two methods in step when fields
    // change.
    return Objects.hashCode(dimension, name, graphName, entityType, type, transientFlag);
  }
}
