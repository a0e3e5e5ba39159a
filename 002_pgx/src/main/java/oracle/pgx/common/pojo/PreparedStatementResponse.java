/*
 * Describes a prepared statement: its id, bind-variable count and graph name. Two links are built
 * from the id: a self link marked DELETE and an execute link marked POST. The full constructor
 * sets the id through Self before injectLinks reads it.
 */
package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.config.LinkTemplate;

@XmlRootElement
public class PreparedStatementResponse extends Self {

  public String preparedStatementId;
  public int bindVariableCount;
  public String graphName;

  public PreparedStatementResponse() {
    super();
  }

  public PreparedStatementResponse(
      String preparedStatementId,
      int bindVariableCount,
      String graphName,
      URI uri
  ) {
    super(preparedStatementId);
    this.graphName = graphName;
    // Keeps the same value as the Self id in a public field of its own.
    this.preparedStatementId = preparedStatementId;
    this.bindVariableCount = bindVariableCount;
    injectLinks(uri);
  }

  @Override
  public void injectLinks(URI baseUri) {
    Link self = new Link(LinkTemplate.PGQL_PREPARED_STATEMENT.generateLink(baseUri, getId()),
        LinkRel.SELF, Link.Method.DELETE);
    Link execute =
        new Link(LinkTemplate.PGQL_PREPARED_STATEMENT_EXECUTE.generateLink(baseUri, getId()),
            LinkRel.RELATED, Link.Method.POST);
    addLinks(self, execute);
  }
}
