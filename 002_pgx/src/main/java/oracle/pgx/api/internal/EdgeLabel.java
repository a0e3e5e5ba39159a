/*
 * Describes the label of one edge as a linked resource, carrying graph name, edge key, id type and
 * label text. The full constructor derives the resource id from the edge key and adds a self link
 * to the label and a parent link to the edge.
 */
package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.LinkTemplate;

public class EdgeLabel extends Self {

    private final String label;
    private final String graphName;
    private final String edgeKey;
    private final IdType idType;

    public EdgeLabel() {
        // Final fields must be set, so each gets a fixed default, its own field name as text and
        // IdType.LONG; no links are added.
        this.label = "label";
        this.graphName = "graphName";
        this.edgeKey = "edgeKey";
        this.idType = IdType.LONG;
    }

    public EdgeLabel(String graphName, String edgeKey, IdType idType, String label, URI baseUri) {
        // The id is the edge key plus "_label", e.g. key "e7" gives "e7_label".
        super(edgeKey + "_label");
        this.label = label;
        this.graphName = graphName;
        this.idType = idType;
        this.edgeKey = edgeKey;
        injectLinks(baseUri);
    }

    public String getLabel() {
        return label;
    }

    public String getGraphName() {
        return graphName;
    }

    public String getEdgeKey() {
        return edgeKey;
    }

    public IdType getIdType() {
        return idType;
    }

    @Override
    public void injectLinks(URI baseUri) {
        Link selfLink = new Link(LinkRel.SELF, LinkTemplate.EDGE_LABEL_SELF.generateLink(baseUri, graphName, edgeKey));
        Link parentLink = new Link(LinkRel.PARENT, LinkTemplate.EDGE_SELF.generateLink(baseUri, graphName, edgeKey));
        addLinks(selfLink, parentLink);
    }
}
