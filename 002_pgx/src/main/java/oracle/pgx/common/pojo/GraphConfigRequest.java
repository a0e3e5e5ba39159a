/*
 * Carries one graph config for a load request. Its JSON goes through GraphConfigDeserializer, and
 * CreateGraphRequest extends this class with a graph name.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.config.GraphConfig;

/**
 * Request to load a graph by config.
 */
@XmlRootElement
public class GraphConfigRequest extends UnsafeHttpMethodRequest {
    @ApiModelProperty(value = "Graph config specifying the graph and its properties. " +
            "See the graph config reference for more information.")
    @JsonDeserialize(using = GraphConfigDeserializer.class)
    public GraphConfig graphConfig;
}
