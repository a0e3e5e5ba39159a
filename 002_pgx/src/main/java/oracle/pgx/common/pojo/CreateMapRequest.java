package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.PropertyType;

/**
 * Represents the parameters required for a map creation request
 */
@XmlRootElement
public class CreateMapRequest extends UnsafeHttpMethodRequest {

    /**
     * keyType and valType have no defaults, so either one is null when omitted.
     */
    @ApiModelProperty(value = "The type of keys this map should have")
    public PropertyType keyType;
    @ApiModelProperty(value = "The type of values this map should have")
    public PropertyType valType;
    @ApiModelProperty(value = "The name the newly created map should have")
    public String mapName;
    @ApiModelProperty(value = "The name of the graph")
    public String graphName;
    /**
     * Primitive boolean defaulting to false, so a request without this field never sets it.
     */
    @ApiModelProperty(value = "a flag specifying if the map to be created is a session map")
    public boolean isSessionMap = false; // indicates whether the map to create is a session map
}
