package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.common.types.CollectionType;

/**
 * Represents the parameters required for creating a collection from a filter.
 */
@XmlRootElement
public class CreateCollectionFromFilterRequest extends UnsafeHttpMethodRequest {
    public CollectionType type;

    /**
     * GraphFilter has several concrete types, so GraphFilterDeserializer picks one from the JSON
     * "type" field.
     */
    @JsonDeserialize(using = GraphFilterDeserializer.class)
    public GraphFilter filter;

    public String collectionName;
}
