package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the parameters required for creating a sparsified subgraph.
 */
@XmlRootElement
public class CreateSparsifiedSubgraphRequest extends MutateRequest {
    /**
     * Primitive double, so an omitted value reads as 0.0.
     */
    public double e;
}
