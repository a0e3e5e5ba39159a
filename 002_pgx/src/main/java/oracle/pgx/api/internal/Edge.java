/*
 * An edge resource extending Self that holds a graph name and a numeric key; the three-argument
 * constructor also attaches hyperlinks built from a base URI.
 */
package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.config.LinkTemplate;

public class Edge extends Self {

    private final String    graphName;
    private final Long key;

    /**
     * Sets the literal graph name "graphName" and key 0, and adds no links.
     */
    public Edge() {
        super();
        this.graphName = "graphName";
        this.key = 0L;
    }

    public Edge(String graphName, Long key, URI rawResourceURL) {
        super(key);
        this.key = key;
        this.graphName = graphName;
        // Runs after graphName is assigned, since the links are generated from it.
        injectLinks(rawResourceURL);
    }

    /**
     * Sets the key and the literal graph name; Self's no-argument constructor runs implicitly and
     * no links are added.
     */
    public Edge(long id) {
        this.key = id;
        this.graphName = "graphName";
    }

    public String getGraphName() {
        return graphName;
    }

    public Long getKey() {
        return key;
    }

    /**
     * Builds a SELF link and two RELATED links (edge label and vertex-from-edge) from the base
     * URL, graph name and id, then adds them in one call.
     */
    public void injectLinks(final URI baseURL) {
        final Link self = new Link(LinkRel.SELF,
                                   LinkTemplate.EDGE_SELF.generateLink(baseURL, this.graphName, this.getId()));
        final Link all = new Link(LinkRel.RELATED,
                LinkTemplate.EDGE_LABEL_SELF.generateLink(baseURL, this.graphName, this.getId()));
        final Link parent = new Link(LinkRel.RELATED,
                LinkTemplate.VERTEX_FROM_EDGE.generateLink(baseURL, this.graphName, this.getId()));
        this.addLinks(self, all, parent);
    }
}
