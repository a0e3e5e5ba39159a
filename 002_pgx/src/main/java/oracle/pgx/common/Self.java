package oracle.pgx.common;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Base of the resources exchanged with the server: an id plus the links to the resource itself and to related
 * resources. Subclasses add their links in {@link #injectLinks(URI)}.
 */
public class Self {

  private String id;
  private List<Link> links = new ArrayList<>();

  public Self() {
  }

  /**
   * @param id the id; stored as its string form (null stays null)
   */
  public Self(Object id) {
    this.id = id == null ? null : id.toString();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Adds the links of this resource, given the base URI of the server. Does nothing here.
   *
   * @param baseUri the base URI of the server
   */
  public void injectLinks(URI baseUri) {
  }

  public void addLinks(Link... links) {
    this.links.addAll(Arrays.asList(links));
  }

  public List<Link> getLinks() {
    return links;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return Objects.equals(getId(), ((Self) o).getId());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getId());
  }
}
