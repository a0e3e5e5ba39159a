package oracle.pgx.common.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oracle.pgx.api.internal.Changes;
import oracle.pgx.api.internal.EdgeChanges;
import oracle.pgx.api.internal.VertexChanges;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ChangeTrackingMap;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.OnAddExistingElement;

/**
 * This class contains all the necessary information
 * of a "AddChangesRequest", which is then used by the builder
 * to build a mutable graph implementation and apply changes on it
 * in the server.
 */
public class AddChangesRequest extends UnsafeHttpMethodRequest {

  public String changeSetName;

  /**
   * Vertex keys use a wildcard because their type depends on vertexIdType. Edge keys below are
   * fixed as Long.
   */
  public List<? extends ChangeTrackingMap.ChangeSetEntry<?, VertexChanges>> vertexChanges;

  public List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> edgeChanges;

  public Map<String, PropertyType> vertexPropTypes;

  public Map<String, PropertyType> edgePropTypes;

  public IdType vertexIdType;

  public String graphName;

  public OnAddExistingElement addExistingVertexPolicy;

  public OnAddExistingElement addExistingEdgePolicy;

  public IdGenerationStrategy vertexIdGenerationStrategy;

  public IdGenerationStrategy edgeIdGenerationStrategy;

  /**
   * The constructor for the {@link AddChangesRequest} class
   */
  public AddChangesRequest() {
  }

  /**
   * JsonIgnore keeps Jackson from treating this method as a property of the request.
   */
  @JsonIgnore
  public void fixTypes() throws IOException {
    // Call after deserialization. Entries are read before their types are known, so values are
    // converted here using the type maps.
    Changes.fixVertexChanges(vertexChanges, vertexPropTypes, vertexIdType);
    // Edge changes are also converted with vertexIdType, since no separate edge id type exists
    // here.
    Changes.fixEdgeChanges(edgeChanges, edgePropTypes, vertexIdType);
  }
}
