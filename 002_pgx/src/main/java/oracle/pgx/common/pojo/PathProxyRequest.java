/*
 * Path query parameters layered on AllPathsProxyRequest: node and edge sequence names, dst as an
 * IdTypedObject, and a fromSequence flag that defaults to false.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Parameters for the path query.
 */
@XmlRootElement
@ApiModel(value = "Path-Proxy-Request", description = "Holds parameters specific to the path proxy request.")
public class PathProxyRequest extends AllPathsProxyRequest {

  @ApiModelProperty("Name the graph should have in the system. Graph names are "
      + "session private and have to be unique per session.")
  public String nodeSeqName;

  @ApiModelProperty("Name the graph should have in the system. Graph names are "
      + "session private and have to be unique per session.")
  public String edgeSeqName;

  /**
   * dst travels as JSON text plus its IdType, so any id class that IdType resolves can be sent.
   */
  @ApiModelProperty("Name the graph should have in the system. Graph names are "
      + "session private and have to be unique per session.")
  public IdTypedObject dst;

  /**
   * Stays false when the JSON omits fromSequence, since the initializer runs when the object is
   * constructed, before any fields are bound.
   */
  @ApiModelProperty("Name the graph should have in the system. Graph names are "
      + "session private and have to be unique per session.")
  public boolean fromSequence = false;

}
