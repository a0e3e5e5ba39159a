package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.config.LinkTemplate;

/**
 * Holds a components proxy response.
 */
@XmlRootElement
public class ComponentsProxyResponse extends Self {

  /**
   * proxyId is not set by either constructor.
   */
  public String proxyId;
  /**
   * size is a long here, unlike the int size of collection proxies.
   */
  public long size;
  public String propertyName;
  public String componentNamespace;

  /**
   * Basic constructor.
   */
  public ComponentsProxyResponse() {
    super();
  }

  /**
   * Constructor with id and baseUri to inject links to.
   *
   * @param id child id
   * @param baseUri base uri
   */
  public ComponentsProxyResponse(String id, URI baseUri) {
    // The id must be set first because injectLinks builds the self link from getId().
    super(id);
    injectLinks(baseUri);
  }

  public void injectLinks(URI baseUri) {
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.COMPONENTS_PROXY_SELF.generateLink(baseUri, getId()));

    addLinks(selfLink);
  }
}
