/*
 * Base request for mutations that yield a new graph, listing node and edge property names and the
 * new graph's name; SortByDegreeRequest extends it.
 */
package oracle.pgx.common.pojo;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MutateRequest extends UnsafeHttpMethodRequest {

  public Collection<String> nodePropNames;
  public Collection<String> edgePropNames;
  /** The name of the new graph. */
  public String newGraphName;
}
