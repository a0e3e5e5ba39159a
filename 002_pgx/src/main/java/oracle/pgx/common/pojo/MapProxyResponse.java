/*
 * Describes a map proxy: its id, map name, size, key and value types, and hypermedia links. The
 * id-and-URI constructor stores the id through Self, then builds self, keys and entries links from
 * it. The no-argument constructor leaves the links uninjected.
 */
package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * The basic output of a map proxy
 */
@XmlRootElement
public class MapProxyResponse extends Self {

  public String proxyId;

  public String mapName;

  public int size;

  public PropertyType keyType;

  public IdType keyNodeEdgeValueType;

  public PropertyType valueType;

  public IdType valueNodeEdgeValueType;

  /**
   * Creates an empty instance
   */
  public MapProxyResponse() {
    super();
  }

  /**
   * Constructs an instance and inject the links
   * 
   * @param proxyId
   *          proxy id
   */
  public MapProxyResponse(String proxyId, URI baseUri) {
    super(proxyId);
    // Must follow super(proxyId), because every link template is filled from getId().
    injectLinks(baseUri);
  }

  @Override
  public void injectLinks(URI baseUri) {
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.MAP_PROXY_SELF.generateLink(baseUri, this.getId()));
    Link keysLink =
        new Link(LinkRel.RELATED, LinkTemplate.MAP_PROXY_KEYS.generateLink(baseUri, this.getId()));
    Link entriesLink = new Link(LinkRel.RELATED,
        LinkTemplate.MAP_PROXY_ENTRIES.generateLink(baseUri, this.getId()));
    addLinks(selfLink, keysLink, entriesLink);
  }
}
