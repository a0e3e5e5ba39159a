package oracle.pgx.api;

import oracle.pgx.common.types.IdType;

/**
 * Provides important types and IDs needed to interact with PGQL query results.
 * 
 */
public class PgqlResultElement {
  /**
   * A null type makes PgqlResult's type checks pass, and most of its getters then return null.
   */
  private Type elementType;
  /**
   * Set only through the four-argument constructor; the three-argument one leaves it null.
   */
  private Type collectionElementType;
  private String varName;
  private IdType vertexEdgeIdType;

  /**
   * Element types used by {@link PgqlResultElement#getElementType}.
   */
  public enum Type {
    VERTEX,
    EDGE,
    INTEGER,
    LONG,
    DOUBLE,
    STRING,
    FLOAT,
    BOOLEAN,
    VERTEX_LABELS,
    EDGE_LABEL,
    DATE,
    TIME,
    TIMESTAMP,
    TIME_WITH_TIMEZONE,
    TIMESTAMP_WITH_TIMEZONE,
    POINT2D,
    LIST;

    @Override
    public String toString() {
      // Lowercase form used wherever a type is printed, e.g. TIME_WITH_TIMEZONE shows as
      // time_with_timezone. valueOf still needs the uppercase name().
      return this.name().toLowerCase();
    }
  }

  /**
   * Creates an empty result element. Prefer using the constructor with arguments instead.
   */
  public PgqlResultElement() {
  }

  /**
   * Creates a new result element instance.
   * 
   * @param elementType
   *  the element type
   * @param varName
   *  variable name
   * @param vertexEdgeIdType
   *  id type of the edge/vertex
   */
  public PgqlResultElement(Type elementType, String varName, IdType vertexEdgeIdType) {
    // Delegates with a null collection type, for elements that are not collections.
    this(elementType, null, varName, vertexEdgeIdType);
  }

  /**
   * Creates a new result element instance.
   * 
   * @param elementType
   *  the element type
   * @param collectionElementType
   *  the type of the collection's elements
   * @param varName
   *  variable name
   * @param vertexEdgeIdType
   *  id type of the edge/vertex
   */
  public PgqlResultElement(
      Type elementType,
      Type collectionElementType,
      String varName,
      IdType vertexEdgeIdType) {
    this.elementType = elementType;
    this.collectionElementType = collectionElementType;
    this.varName = varName;
    this.vertexEdgeIdType = vertexEdgeIdType;
  }

  /**
   * Returns the variable name of the query result element.
   *
   * @return the variable name
   */
  public String getVarName() {
    return varName;
  }

  /**
   * Returns the PGQL type of the query result element.
   * 
   * @return the type
   */
  public Type getElementType() {
    return elementType;
  }

  /**
   * Returns the PGQL type of the elements of a collection result element.
   *
   * @return the type
   */
  public Type getCollectionElementType() {
    return collectionElementType;
  }

  /**
   * Returns the id type of a vertex or edge result element.
   * 
   * @return vertex or edge ID type
   */
  public IdType getVertexEdgeIdType() {
    return vertexEdgeIdType;
  }
}
