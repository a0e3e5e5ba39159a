/*
 * Describes a frame as a linked resource: its uid and an ordered map from column name to
 * FrameColumnMetaData. The full constructor derives one column entry per property of a
 * GraphTableConfig, each with its own self link, then adds the frame's self link from the uid.
 */
package oracle.pgx.api.internal;

import java.net.URI;
import java.util.LinkedHashMap;

import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.util.PrettyPrint;
import oracle.pgx.config.GraphPropertyConfig;
import oracle.pgx.config.GraphTableConfig;
import oracle.pgx.config.LinkTemplate;

public class FrameMetaData extends Self {

    private String frameUid;
    private LinkedHashMap<String, FrameColumnMetaData> columnMetaDataMap;

    /**
     * Column order follows config.getProps(); for properties "a" then "b" the map keys are a, b. A
     * repeated name replaces the earlier entry but keeps its first position.
     */
    private static LinkedHashMap<String, FrameColumnMetaData> extractColumnMetaData(URI baseUri,
                                                                                    String frameId,
                                                                                    GraphTableConfig config) {
        LinkedHashMap<String, FrameColumnMetaData> columnMetaDataMap = new LinkedHashMap<>();
        for (GraphPropertyConfig propertyConfig : config.getProps()) {
            String propertyName = propertyConfig.getName();
            FrameColumnMetaData columnMetaData = new FrameColumnMetaData(baseUri,
                frameId,
                propertyName,
                propertyConfig.getType(),
                propertyConfig.getDimension());
            columnMetaDataMap.put(propertyName, columnMetaData);
        }
        return columnMetaDataMap;
    }

    /**
     * Leaves uid and column map null and adds no link.
     */
    public FrameMetaData() {
    }

    public FrameMetaData(URI baseUri, String frameId, GraphTableConfig config) {
        // The frame id serves both as the Self id and as frameUid.
        super(frameId);
        this.frameUid = frameId;
        this.columnMetaDataMap = extractColumnMetaData(baseUri, frameId, config);
        // Runs last because the self link reads frameUid.
        injectLinks(baseUri);
    }

    public String getFrameUid() {
        return frameUid;
    }

    public void setFrameUid(String frameUid) {
        this.frameUid = frameUid;
    }

    public LinkedHashMap<String, FrameColumnMetaData> getColumnMetaDataMap() {
        return columnMetaDataMap;
    }

    public void setColumnMetaDataMap(LinkedHashMap<String, FrameColumnMetaData> columnMetaDataMap) {
        this.columnMetaDataMap = columnMetaDataMap;
    }

    @Override
    public String toString() {
        return PrettyPrint.prettify(this);
    }

    @Override
    public void injectLinks(URI baseURI) {
        Link selfLink = new Link(LinkRel.SELF, LinkTemplate.FRAME_SELF.generateLink(baseURI, frameUid));
        addLinks(selfLink);
    }

}
