/*
 * Mutable, public-field summary of one loaded graph for admin listings; @XmlRootElement lets it
 * bind to XML as a root element.
 */
package oracle.pgx.common.pojo.admin;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.config.GraphConfig;

@XmlRootElement
public final class GraphInfo {
    public static final long NO_REFRESH_DELAY = -1L;

    public String graphName;
    /**
     * Jackson skips this field, so JSON output carries only the summary fields and not the full
     * configuration.
     */
    @JsonIgnore
    public GraphConfig config;
    /**
     * Boxed Long, so unlike the primitive counters it can be null.
     */
    public Long scn;
    public boolean autoRefreshed;
    public boolean fresh;
    public boolean pinned;
    public long autoRefreshPollingInterval;
    public long autoRefreshApplyInterval;
    public boolean pprivate;
    public List<String> sessions;
    public long numNodes;
    public long numEdges;
    public List<PropertyInfo> properties;
    public int memSizeGraphInMegabytes;
    public int memSizePropertiesInMegabytes;
}
