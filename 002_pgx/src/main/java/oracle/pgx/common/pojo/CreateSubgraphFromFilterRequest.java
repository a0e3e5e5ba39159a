package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.filter.GraphFilter;

/**
 * Represents the parameters required for creating a subgraph from a filter.
 */
@XmlRootElement
public class CreateSubgraphFromFilterRequest extends MutateRequest {

    /**
     * Parsed by GraphFilterDeserializer, which builds the concrete filter class from the JSON
     * "type" field.
     */
    @JsonDeserialize(using = GraphFilterDeserializer.class)
    public GraphFilter graphFilter;
}
