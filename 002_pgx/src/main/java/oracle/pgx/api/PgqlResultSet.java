package oracle.pgx.api;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;
import oracle.pgql.lang.spatial.STResultAccess;
import oracle.pgx.api.beta.annotation.BetaApi;
import oracle.pgx.api.beta.frames.PgxFrame;

/**
 * A PGX representation of {@link ResultSet} with pgx specific methods.
 */
public interface PgqlResultSet extends ResultSet, STResultAccess, Iterable<PgxResult> {
  /**
   * Returns result element as a {@link PgxVertex}.
   * 
   * @param elementIdx
   *  the element index
   * @param <ID>
   *  the vertex id java type
   * 
   * @return the result
   * 
   * @throws PgqlException
   *  if the result element cannot be returned as a vertex
   */
  <ID extends Comparable<ID>> PgxVertex<ID> getVertex(int elementIdx) throws PgqlException;

  /**
   * Returns result element as a {@link PgxVertex}.
   * 
   * @param elementName
   *  the name of the result element
   * @param <ID>
   *  the vertex id java type
   * 
   * @return the result
   * 
   * @throws PgqlException
   *  if the result element cannot be returned as a vertex
   */
  <ID extends Comparable<ID>> PgxVertex<ID> getVertex(String elementName) throws PgqlException;

  /**
   * Returns result element as a {@link PgxEdge}.
   * 
   * @param elementIdx
   *  the element index
   * 
   * @return the result
   * 
   * @throws PgqlException
   *  if the result element cannot be returned as an edge
   */
  PgxEdge getEdge(int elementIdx) throws PgqlException;

  /**
   * Returns result element as a {@link PgxEdge}.
   * 
   * @param elementName
   *  the name of the result element
   * 
   * @return the result
   * 
   * @throws PgqlException
   *  if the result element cannot be returned as an edge
   */
  PgxEdge getEdge(String elementName) throws PgqlException;

  /**
   * Returns a string representing a unique ID of this {@link PgqlResultSet}.
   * 
   * @return the unique ID
   */
  String getId();

  /**
   * Returns the graph on which the PGQL query was executed.
   */
  PgxGraph getGraph();

  /**
   * Returns the results of this PQGL result set.
   * 
   * @deprecated
   */
  @Deprecated
  Iterable<PgqlResult> getResults();

  /**
   * Returns all the {@link PgqlResultElement}s that contains the type information about the
   * individual items of the result.
   * 
   * @return the result elements
   */
  List<? extends PgqlResultElement> getPgqlResultElements();

  /**
   * Returns the number of results.
   * 
   * @return number of results
   */
  long getNumResults();

  /**
   * Prints this {@link PgqlResultSet}.
   * 
   * @return this pgql result set
   */
  PgqlResultSet print();

  /**
   * Prints the formated results of this {@link PgqlResultSet} to the standard output.
   * 
   * @param numResults
   *  use a negative value to print the whole result set
   * @return this pgql result set
   */
  default PgqlResultSet print(long numResults) {
    // Starts at the first result, so print(n) equals print(n, 0).
    this.print(numResults, 0);
    // Returns this so calls can chain, e.g. rs.print(10).close().
    return this;
  }

  /**
   * Prints the formated results of this {@link PgqlResultSet} to the standard output.
   * 
   * @param numResults
   *  use a negative value to print the whole result set
   * @param from
   *  the first result to print
   * @return this pgql result set
   */
  default PgqlResultSet print(long numResults, int from) {
    // Always targets standard output; the PrintStream overload prints elsewhere.
    this.print(System.out, numResults, from);
    return this;
  }

  /**
   * Prints the formatted results of this {@link PgqlResultSet} to the given stream.
   * 
   * @param out
   *  the output stream
   * @param numResults
   *  use a negative value to print the whole result set
   * @param from
   *  the first result to print
   * @return this pgql result set
   */
  PgqlResultSet print(PrintStream out, long numResults, int from);

  /**
   * Converts this PgqlResultSet to a PgxFrame in a non-blocking way.
   */
  @BetaApi
  default PgxFuture<PgxFrame> toFrameAsync() {
    return null;
  }

  /**
   * Converts this PgqlResultSet to a PgxFrame.
   */
  @BetaApi
  default PgxFrame toFrame() throws InterruptedException, ExecutionException {
    // Blocks until the future completes; the declared InterruptedException and ExecutionException
    // come from that wait.
    return toFrameAsync().get();
  }

  /**
   * Releases the handle of this PgqlResultSet.
   */
  void close();

  /**
   * Invoke {@link #close} instead.
   */
  @Deprecated
  void destroy() throws InterruptedException, ExecutionException;
}
