package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.config.GraphConfig;

/**
 * Pojo for binding input parameters on the graph prepare call.
 *
 */
@XmlRootElement
public class PrepareRequest extends UnsafeHttpMethodRequest {
  /**The graph config at the starting point.*/
  @JsonDeserialize(using = GraphConfigDeserializer.class)
  public GraphConfig graphConfig;
  /**If true, the initial snapshot is loaded in memory.*/
  public boolean prepareForRead;
}
