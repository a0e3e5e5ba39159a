package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * Holds the parameters of a proxy response.
 */
@XmlRootElement
public class CollectionProxyResponse extends Self {

  /**
   * proxyId, size and the type fields are not set by either constructor.
   */
  public String proxyId;
  public int size;
  public CollectionType collectionType;
  public PropertyType valueType;

  /**
   * No-arg constructor.
   */
  public CollectionProxyResponse() {
    super();
  }

  /**
   * Creates a collection proxy request with an assigned id and links injected.
   *
   * @param id child id
   * @param baseUri base uri
   */
  public CollectionProxyResponse(String id, URI baseUri) {
    // The id must be set first because injectLinks builds both links from getId().
    super(id);
    injectLinks(baseUri);
  }

  public void injectLinks(URI baseUri) {
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.COLLECTION_PROXY_SELF.generateLink(baseUri, getId()));

    Link elementsLink =
        new Link(LinkRel.RELATED, LinkTemplate.COLLECTION_PROXY_ELEMENTS.generateLink(baseUri, getId()));


    addLinks(selfLink, elementsLink);
  }
}
