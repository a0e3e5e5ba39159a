package oracle.pgx.common;

import java.net.URI;

/**
 * A hypermedia link: where a related resource lives, how it relates, and the HTTP method to use on it.
 */
public class Link {

  /**
   * HTTP method of a link.
   */
  public enum Method {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE
  }

  private String rel;
  private String href;
  private Method method = Method.GET;
  private boolean proxy;

  public Link() {
  }

  public Link(LinkRel rel, URI href) {
    this(rel, href, false);
  }

  /**
   * @param proxy whether the link points into a proxy (paged access to server-side data)
   */
  public Link(LinkRel rel, URI href, boolean proxy) {
    this.rel = rel.toString();
    this.href = href.toString();
    this.proxy = proxy;
  }

  public Link(URI href, LinkRel rel, Method method) {
    this(rel, href, false);
    this.method = method;
  }

  public String getRel() {
    return rel;
  }

  public String getHref() {
    return href;
  }

  public Method getMethod() {
    return method;
  }

  public boolean isProxy() {
    return proxy;
  }

  @Override
  public String toString() {
    return method + " " + href + " (" + rel + ")";
  }
}
