package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.LinkTemplate;

/**
 * A domain class and a link annotated representation of a Vertex.
 *
 * @param <VID>
 *  the Java type ID of the vertex
 */

public class Vertex<VID> extends Self {
  private String graphName;
  private VID key;
  private IdType idType;


  public Vertex() {
  }

  public Vertex(String graphName, IdType idType, VID key, URI baseURI) {
    // The id is passed to the superclass before injectLinks, because every link is built from
    // getId().
    super(key);
    this.key = key;
    this.graphName = graphName;
    this.idType = idType;
    injectLinks(baseURI);
  }

  /**
   * These constructors set no graph name and inject no links. The single-argument one also leaves
   * idType null, so getKey would throw.
   */
  public Vertex(IdType idType, VID key) {
    this.key = key;
    this.idType = idType;
  }

  public Vertex(VID key) {
    this.key = key;
  }

  /**
   * Get graph name
   *
   * @return name of the graph associated with this vertex
   */
  public String getGraphName() {
    return graphName;
  }

  /**
   * Set graph name associated with this vertex
   *
   * @param graphName same name of the graph associated with this vertex
   */
  public void setGraphName(String graphName) {
    this.graphName = graphName;
  }


  /**
   * Returns the key of the Vertex object parsed
   * in its ID type
   *
   * @return vertex key
   */
  public VID getKey() {
    // Re-parses the key's string form through idType on every call, so both key and idType must be
    // non-null. The cast is unchecked.
    return (VID) idType.parse(key.toString());
  }

  /**
   * Sets the key of the Vertex object
   *
   * @param key associated with this vertex
   */
  public void setKey(VID key) {
    this.key = key;
  }

  /**
   * Returns the ID type of this vertex's key
   *
   * @return ID type of the key
   */
  public IdType getIdType() {
    return this.idType;
  }

  /**
   * Sets IdType
   *
   * @param idType value to set to
   */
  public void setIdType(oracle.pgx.common.types.IdType idType) {
    this.idType = idType;
  }


  public void injectLinks(URI baseUri) {
    // The self, label, neighbors and connected-edges links all use getId() rather than the key
    // field.
    final Link selfLink = new Link(LinkRel.SELF, LinkTemplate.VERTEX_SELF.generateLink(baseUri, graphName, getId()));
    final Link labelLink = new Link(LinkRel.RELATED, LinkTemplate.VERTEX_LABEL_SELF.generateLink(baseUri, graphName, getId()));
    final Link neighborsLink = new Link(LinkRel.RELATED, LinkTemplate.VERTEX_NEIGHBORS.generateLink(baseUri, graphName, getId()));
    final Link connectedEdgesLink =
        new Link(LinkRel.RELATED, LinkTemplate.CONNECTED_EDGES.generateLink(baseUri, graphName, getId()));
    addLinks(selfLink, labelLink, neighborsLink, connectedEdgesLink);
  }
}
