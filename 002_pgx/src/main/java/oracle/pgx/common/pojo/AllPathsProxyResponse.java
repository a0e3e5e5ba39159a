package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.config.LinkTemplate;

/**
 * Holds the parameters returned when getting the allpath proxy request.
 */
@XmlRootElement
public class AllPathsProxyResponse extends Self {

  /**
   * proxyId is separate from the constructor's id and is not set by either constructor.
   */
  public String proxyId;

  /**
   * No-arg constructor.
   */
  public AllPathsProxyResponse() {
  }


  /**
   * Creates a allpath proxy request with an assigned id and links injected.
   *
   * @param id child id
   * @param baseUri base uri
   */
  public AllPathsProxyResponse(String id, URI baseUri) {
    // The id must be set first because injectLinks builds the self link from getId().
    super(id);
    injectLinks(baseUri);
  }

  public void injectLinks(URI baseUri) {
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.ALLPATH_PROXY_SELF.generateLink(baseUri, getId()));
    addLinks(selfLink);
  }

}
