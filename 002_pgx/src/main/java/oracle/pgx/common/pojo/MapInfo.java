package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * The basic output of a map
 *
 */
@XmlRootElement
public class MapInfo extends Self {

  public String name;

  public String graphName;

  public PropertyType keyType;

  public PropertyType valueType;

  /**
   * Creates an empty instance
   */
  public MapInfo() {
    super();
  }

  /**
   * Creates an instance and injects the links
   *
   * @param id
   *          map id
   */
  public MapInfo(String id) {
    // Only this constructor sets name, copying the id; graphName stays null and no links are
    // injected.
    super(id);
    this.name = id;
  }

  /**
   * Creates an instance and injects the links
   *
   * @param id
   *          map id
   * @param graphName
   *          the name of the graph
   * @param baseUri
   *          the base uri
   */
  public MapInfo(String id, String graphName, URI baseUri) {
    // Here name stays null while graphName and links are set; links use getId(), so super(id) must
    // run first.
    super(id);
    this.graphName = graphName;
    injectLinks(baseUri);
  }

  @Override
  public void injectLinks(URI baseUri) {
    Link selfLink = new Link(LinkRel.SELF, LinkTemplate.MAP_SELF.generateLink(baseUri, getId()));
    Link extractTopKLink =
        new Link(LinkRel.RELATED, LinkTemplate.MAP_EXTRACT_TOPK.generateLink(baseUri, getId()));
    Link modifyEntriesLink = new Link(LinkTemplate.MAP_ENTRIES.generateLink(baseUri, getId()),
        LinkRel.RELATED, Link.Method.PATCH);
    Link proxy =
        new Link(LinkRel.RELATED, LinkTemplate.MAP_PROXIES_SELF.generateLink(baseUri));
    addLinks(selfLink, extractTopKLink, modifyEntriesLink, proxy);
  }
}
