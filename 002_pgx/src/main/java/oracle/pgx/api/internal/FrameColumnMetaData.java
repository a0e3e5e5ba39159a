/*
 * Describes one column of a frame, its frame id, column id, property type and dimension, as a
 * linked resource whose self link is built from the frame and column ids. The no-arg constructor
 * adds no link, and the setters do not add or rebuild one.
 */
package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.PrettyPrint;
import oracle.pgx.config.LinkTemplate;

public class FrameColumnMetaData extends Self {

    private String frameId;
    private String columnId;
    private PropertyType type;
    private int dimension;

    public FrameColumnMetaData() {
    }

    /**
     * Fields are assigned before injectLinks because the link is generated from frameId and
     * columnId.
     */
    public FrameColumnMetaData(URI baseUri, String frameId, String columnId, PropertyType type, int dimension) {
        this.frameId = frameId;
        this.columnId = columnId;
        this.type = type;
        this.dimension = dimension;
        injectLinks(baseUri);
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public PropertyType getType() {
        return type;
    }

    public void setType(PropertyType type) {
        this.type = type;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    @Override
    public String toString() {
        return PrettyPrint.prettify(this);
    }

    @Override
    public void injectLinks(URI baseURI) {
        // Uses the ids as they stand at the time of this call.
        Link selfLink = new Link(LinkRel.SELF, LinkTemplate.FRAME_COLUMN_SELF.generateLink(baseURI, frameId, columnId));
        addLinks(selfLink);
    }

}
