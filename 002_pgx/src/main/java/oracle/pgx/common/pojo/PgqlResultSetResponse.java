/*
 * Response holding a result set's id, its graph name, its result count and an exists flag. Unlike
 * the other response pojos here, it has no XML root and no links.
 */
package oracle.pgx.common.pojo;

public class PgqlResultSetResponse {
  public boolean exists;
  public String graphName;
  public String resultSetId;
  public long numResults;
}
