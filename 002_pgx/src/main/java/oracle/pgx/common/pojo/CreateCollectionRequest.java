/*
 * Bundles the fields of a collection creation request: the collection, element and content types,
 * the collection and graph names, and two optional sources, a graph filter or a stored component
 * picked by id.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

/**
 * Represents the parameters required for a collection creation request
 */
@XmlRootElement
public class CreateCollectionRequest extends UnsafeHttpMethodRequest {

    public CollectionType type;
    public EntityType elementType;
    public PropertyType contentType;
    public String collectionName;
    public String graphName;

    /**
     * When the JSON omits fromFilter, fromComponent or isScalarCollection, each keeps its false
     * default.
     */
    public boolean fromFilter = false;

    @JsonDeserialize(using = GraphFilterDeserializer.class)
    public GraphFilter filter;
    public boolean fromComponent = false;
    public String componentStorageName;
    public long componentId;
    public boolean isScalarCollection = false;
}
