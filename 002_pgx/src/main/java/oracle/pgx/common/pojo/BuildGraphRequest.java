package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.GraphBuilderConfig;

/**
 * This class contains all the necessary information
 * of a "BuildGraphRequest", which is then used by the builder
 * to build a mutable graph implementation and apply changes on it
 * in the server.
 */
public class BuildGraphRequest extends UnsafeHttpMethodRequest {

  public String changeSetName;

  public String oldGraphName;

  public IdType vertexIdType;

  public Map<String, PropertyType> vertexPropTypes;

  public Map<String, PropertyType> edgePropTypes;

  public String newGraphName;

  /**
   * GraphBuilderConfig is read by a custom deserializer instead of Jackson's default bean mapping.
   */
  @JsonDeserialize(using = GraphBuilderConfigDeserializer.class)
  public GraphBuilderConfig config;

  /**
   * The no-arg constructor lets Jackson create the request and then set the public fields.
   */
  public BuildGraphRequest() {

  }



}
