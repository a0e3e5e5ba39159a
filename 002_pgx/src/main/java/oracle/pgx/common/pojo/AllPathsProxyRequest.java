/*
 * Request body for an all-paths proxy. It names the graph, the source vertex, and the property
 * names used for edge cost, accumulated distance, parent vertex and parent edge. The fields are
 * public and bound directly by JSON and XML mapping, and the ApiModelProperty texts feed the
 * Swagger model description.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the parameters of a proxy allpath request
 */
@XmlRootElement
public class AllPathsProxyRequest extends UnsafeHttpMethodRequest {

  @ApiModelProperty("The source node of the path.")
  public IdTypedObject src;

  @ApiModelProperty("The name of the edge property which specifies the edge cost.")
  public String costName;

  @ApiModelProperty("The name of the node property which contains the accumulated cost.")
  public String distName;

  @ApiModelProperty("The name of the node property which will store the parent node information.")
  public String parentName;

  @ApiModelProperty("The name of the node property which will store the parent edge information.")
  public String parentEdgeName;

  @ApiModelProperty("the name of the graph to run the path analysis on.")
  public String graphName;

}
