package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.config.LinkTemplate;

public class PgqlResultProxy extends Self {

  private final boolean exists;
  private final String graphName;
  private String resultSetId;
  private final long numResults;

  /**
   * Fields get fixed defaults, resultSetId stays null and no links are injected.
   */
  public PgqlResultProxy() {
    exists = false;
    numResults = 0;
    graphName = "graphName";
  }

  /**
   * Constructs a PgqlResultProxy for the given result set and injects its links.
   *
   * @param exists
   *          whether the result set exists
   * @param graphName
   *          name of the graph
   * @param resultSetId
   *          id of the result set
   * @param numResults
   *          number of results
   * @param baseUri
   *          PGX URI
   */
  public PgqlResultProxy(boolean exists, String graphName, String resultSetId, long numResults, URI baseUri) {
    // The result set id is passed to Self as this resource's id.
    super(resultSetId);
    this.exists = exists;
    this.graphName = graphName;
    this.resultSetId = resultSetId;
    this.numResults = numResults;
    // Runs last because the link templates read the resultSetId field assigned just above.
    injectLinks(baseUri);
  }

  public boolean getExists() {
    return exists;
  }

  public String getGraphName() {
    return graphName;
  }

  public String getResultSetId() {
    return resultSetId;
  }

  public long getNumResults() {
    return numResults;
  }

  /**
   * Generates and injects links associated to this PgqlResultProxy.
   *
   * @param baseUri
   *          PGX URI
   */
  public void injectLinks(URI baseUri) {
    // Create links from templates
    Link selfLink = new Link(LinkRel.SELF,
      LinkTemplate.PGQL_RESULT_PROXY_SELF.generateLink(baseUri, resultSetId), true);
    // The elements and results links are both tagged RELATED and differ only in their templates.
    Link elementsLink = new Link(LinkRel.RELATED,
      LinkTemplate.PGQL_RESULT_PROXY_ELEMENTS.generateLink(baseUri, resultSetId),
      true);
    Link resultsLink = new Link(LinkRel.RELATED,
      LinkTemplate.PGQL_RESULT_PROXY_RESULTS.generateLink(baseUri, resultSetId),
      true);


    // All three links are added in one call, in the order self, elements, results.
    addLinks(selfLink, elementsLink, resultsLink);
  }

}
