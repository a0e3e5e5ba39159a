package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the parameters required for creating a bipartite subgraph.
 */
@XmlRootElement
public class CreateBipartiteSubgraphRequest extends MutateRequest {
    public String nodeSetName;
    public String isLeftPropName;
    public Boolean inPlace;
    /**
     * These two default to false when omitted; inPlace has no default and stays null.
     */
    public Boolean fromLeftSet = Boolean.valueOf(false);
    public Boolean fromInDegree = Boolean.valueOf(false);
}
