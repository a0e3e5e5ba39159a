/*
 * Request body for publishing a graph, naming vertex and edge properties.
 */
package oracle.pgx.common.pojo;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PublishGraphRequest extends UnsafeHttpMethodRequest {
  public Collection<String> vertexPropNames;

  public Collection<String> edgePropNames;
}
