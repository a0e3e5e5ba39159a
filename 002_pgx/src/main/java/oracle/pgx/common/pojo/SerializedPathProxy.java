package oracle.pgx.common.pojo;

import java.net.URI;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.LinkTemplate;

/**
 * Single allPaths session. For an efficient serialization of the paths, each path is represented using
 * three serialized arrays of the node and edge identifiers. With these arrays and the allPaths specific knowledge of
 * each element it is possible to reconstruct each path.
 *
 */
@XmlRootElement
public class SerializedPathProxy extends Self {
  public boolean exists;

  public IdType nodeType;

  public String serializedNodes;

  public String serializedEdges;

  public List<Double> edgeCosts;

  public double cost;

  public int pathLength;

  public String proxyUuid;

  /**
   * Creates an empty instance
   */
  public SerializedPathProxy() {
    super();
  }

  /**
   * Creates an instance and the links
   *
   * @param pathId
   *          the random uuid of the path
   * @param proxyUuid
   *          the random uuid of the proxy
   * @param baseUri
   *          the base uri
   */
  public SerializedPathProxy(String pathId, String proxyUuid, URI baseUri) {
    super(pathId);
    // proxyUuid must be set before injectLinks, because both links are built from it; super sets
    // the path id first.
    this.proxyUuid = proxyUuid;
    injectLinks(baseUri);
  }

  @Override
  public void injectLinks(URI baseUri) {
    // The parent link points at the proxy; the self link needs both the proxy uuid and the path
    // id.
    Link parent =
        new Link(LinkRel.PARENT, LinkTemplate.ALLPATH_PROXY_SELF.generateLink(baseUri, proxyUuid));
    Link self =
        new Link(LinkRel.SELF, LinkTemplate.ALLPATH_PROXY_PATH_SELF.generateLink(baseUri, proxyUuid,
            getId()));
    addLinks(self, parent);
  }
}
