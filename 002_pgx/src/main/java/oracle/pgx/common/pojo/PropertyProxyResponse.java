/*
 * Describes a property proxy: its id, size, key and value types, a dimension, and self, values,
 * bottomK and topK links derived from the id. The id-and-URI constructor must call super(proxyId)
 * before injectLinks, because each link template is filled with getId(). The no-argument
 * constructor creates the object without links.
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
 * The basic output of a property proxy
 */
@XmlRootElement
public class PropertyProxyResponse extends Self {

  public String proxyId;

  public long size;

  public IdType keyType;

  public PropertyType valueType;

  public IdType nodeEdgeValueType;

  public int dimension;

  /**
   * Creates an empty instance
   */
  public PropertyProxyResponse() {
    super();
  }

  /**
   * Constructs an instance and inject the links
   *
   * @param proxyId
   *          proxy id
   * @param baseUri
   *          the base uri
   */
  public PropertyProxyResponse(String proxyId, URI baseUri) {
    super(proxyId);
    injectLinks(baseUri);
  }

  @Override
  public void injectLinks(URI baseUri) {
    // All four links pass a third argument, true, which the map proxy's links leave out.
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.PROPERTY_PROXY_SELF.generateLink(baseUri, getId()),
            true);
    Link values =
        new Link(LinkRel.RELATED, LinkTemplate.PROPERTY_PROXY_VALUES.generateLink(baseUri, getId()),
            true);
    Link bottomK = new Link(LinkRel.RELATED,
        LinkTemplate.PROPERTY_PROXY_BOTTOMK.generateLink(baseUri, getId()), true);
    Link topK = new Link(LinkRel.RELATED,
        LinkTemplate.PROPERTY_PROXY_TOPK.generateLink(baseUri, getId()), true);
    addLinks(selfLink, values, bottomK, topK);
  }
}
