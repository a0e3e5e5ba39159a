package oracle.pgx.common.pojo;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * The class contains attributes and methods relevant to a collection.
 *
 */
@XmlRootElement
public class CollectionInfo extends Self {

  public String name;
  public String graphName;
  public EntityType entityType;
  public PropertyType contentType;
  public CollectionType collectionType;
  public boolean isMutable;

  /**
   * Creates an empty instance for deserialization. No name and no links are set here.
   */
  public CollectionInfo() {
    super();
  }

  /**
   * The name serves as both id and name. No links are added.
   */
  public CollectionInfo(String name) {
    super(name);
    this.name = name;
  }

  /**
   * Creates a new CollectionInfo, containing the name of the collection 
   * and links associated to the collection.
   *
   * @param name the name of the collection
   */
  public CollectionInfo(String name, String graphName, URI baseUri) {
    // The name is passed to super as the id used in every link. The name and graphName are stored
    // as fields.
    super(name);
    this.name = name;
    this.graphName = graphName;
    injectLinks(baseUri);
  }

  /**
   * Adds the self link plus related links for to-mutable, clone, add elements and remove elements,
   * all built from getId().
   */
  public void injectLinks(URI baseUri) {
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.COLLECTION_INFO_SELF.generateLink(baseUri, getId()));

    Link toMutableLink =
        new Link(LinkRel.RELATED, LinkTemplate.COLLECTION_TO_MUTABLE.generateLink(baseUri, getId()));

    Link cloneLink =
        new Link(LinkRel.RELATED, LinkTemplate.COLLECTION_CLONE.generateLink(baseUri, getId()));

    Link addElementsLink = new Link(LinkRel.RELATED,
        LinkTemplate.COLLECTION_ADD_ELEMENTS.generateLink(baseUri, getId()));

    Link removeElementsLink = new Link(LinkRel.RELATED,
        LinkTemplate.COLLECTION_REMOVE_ELEMENTS.generateLink(baseUri, getId()));

    // This is the only link not tied to this collection's id.
    Link proxyLink =
        new Link(LinkRel.RELATED, LinkTemplate.COLLECTION_PROXIES_SELF.generateLink(baseUri));




    addLinks(selfLink, toMutableLink, cloneLink, addElementsLink, removeElementsLink, proxyLink);
  }
}
