/*
 * Checks that link templates fill their placeholders in argument order, percent-encode each
 * argument, build either a String URL or a URI on a base address, reject missing or null
 * arguments, and ignore surplus ones.
 */
package oracle.pgx.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;

import org.junit.jupiter.api.Test;

class LinkTemplateTest {

  /**
   * The base ends in a slash; each expected URL continues the template path directly after it.
   */
  private static final URI BASE = URI.create("http://127.0.0.1:7007/");

  @Test
  void placeholdersAreFilledInOrderAndEncoded() {
    // The space becomes %20 and the slash in "a/b" becomes %2F, so an argument can never add a
    // path segment.
    assertEquals("http://127.0.0.1:7007/core/v1/graphs/my%20graph/properties/a%2Fb/values/5",
        LinkTemplate.PROPERTY_VALUE_SELF.generateUrl(BASE, "my graph", "a/b", "5"));
    assertEquals(URI.create("http://127.0.0.1:7007/control/v1/sessions/s1/graphs/g"),
        LinkTemplate.GRAPH_INFO.generateLink(BASE, "s1", "g"));
    assertEquals("http://127.0.0.1:7007/core/v1/sessions", LinkTemplate.SESSIONS.generateUrl(BASE));
  }

  @Test
  void missingArgumentsFailAndExtraOnesAreIgnored() {
    // VERTEX_SELF needs more values than the single graph name given.
    assertThrows(IllegalArgumentException.class, () -> LinkTemplate.VERTEX_SELF.generateUrl(BASE, "g"));
    assertThrows(IllegalArgumentException.class, () -> LinkTemplate.GRAPH_SELF.generateUrl(BASE, (String) null));
    // the parent link of a map key passes the key too
    assertEquals("http://127.0.0.1:7007/core/v1/mapProxies/p/keys",
        LinkTemplate.MAP_PROXY_KEYS.generateUrl(BASE, "p", "k"));
  }
}
