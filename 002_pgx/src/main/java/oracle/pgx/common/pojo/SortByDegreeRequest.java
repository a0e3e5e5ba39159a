/*
 * Adds sort-by-degree options to MutateRequest: ascending order, use of out-degree, and inPlace.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SortByDegreeRequest extends MutateRequest {

  public boolean ascending;
  public boolean useOutDegree;
  public boolean inPlace;
}
