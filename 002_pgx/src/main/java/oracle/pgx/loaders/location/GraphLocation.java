package oracle.pgx.loaders.location;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Where the data of a graph is, sent to the server to describe or load a graph without a full config. The JSON form
 * carries the kind of location in {@code "location_type"} (e.g. {@code "file"}).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "location_type")
@JsonSubTypes({@JsonSubTypes.Type(value = FileGraphLocation.class, name = "file")})
public interface GraphLocation {
}
