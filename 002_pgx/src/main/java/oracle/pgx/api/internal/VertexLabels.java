package oracle.pgx.api.internal;

import java.net.URI;
import java.util.Set;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.LinkTemplate;

/**
 * A domain class and a link-annotated representation of
 * the labels associated with a vertex.
 */

public class VertexLabels extends Self {
  private String graphName;
  private Object vertexKey;
  private IdType idType;
  private Set<String> labels;

  public VertexLabels() {
  }

  public VertexLabels(String graphName, Object vertexKey, IdType idType, Set<String> labels, URI baseUri) {
    this.vertexKey = vertexKey;
    this.labels = labels;
    this.graphName = graphName;
    this.idType = idType;
    // The id is the key followed by "_labels"; for example, key 42 gives "42_labels". This runs
    // before injectLinks.
    setId(vertexKey + "_labels");
    injectLinks(baseUri);
  }

  /**
   * Get the list of labels associated
   *
   * with a vertex
   */
  public Set<String> getLabels() {
    return labels;
  }

  /**
   * Update the list of labels
   * for this vertex
   *
   * @param labels
   *   list of labels
   */
  public void setLabels(Set<String> labels) {
    this.labels = labels;
  }

  /**
   * Get the graph name
   * this vertex belongs to
   *
   * @return name of the graph
   */
  public String getGraphName() {
    return graphName;
  }

  /**
   * Update the graph name
   * this vertex belongs to
   *
   * @param graphName
   *   graph name
   */
  public void setGraphName(String graphName) {
    this.graphName = graphName;
  }

  /**
   * Get the vertex key whose
   * labels this object represents
   */
  public Object getVertexKey() {
    return vertexKey;
  }

  /**
   * Update the vertex key this object represents
   *
   * @param vertexKey
   *  key of this vertex
   */
  public void setVertexKey(Object vertexKey) {
    this.vertexKey = vertexKey;
  }

  /**
   * Get the ID type of this vertex
   */
  public IdType getIdType() {
    return idType;
  }

  /**
   * Update the ID type of this vertex
   *
   * @param idType
   *  vertex ID type
   */
  public void setIdType(IdType idType) {
    this.idType = idType;
  }

  /**
   * vertexKey must be non-null, since both links call its toString.
   */
  public void injectLinks(URI baseUri) {
    // The self link uses the label template. The parent link points to the vertex resource built
    // from the same graph name and key.
    final Link selfLink = new Link(LinkRel.SELF, LinkTemplate.VERTEX_LABEL_SELF.generateLink(baseUri, graphName, vertexKey.toString()));
    final Link parentLink = new Link(LinkRel.PARENT, LinkTemplate.VERTEX_SELF.generateLink(baseUri, graphName, vertexKey.toString()));
    addLinks(selfLink, parentLink);
  }
}
