/*
 * Wraps a single table config for loading a frame. The config JSON is passed to
 * GraphTableConfigDeserializer rather than mapped field by field.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.config.GraphTableConfig;

/**
 * Request to load a frame by config.
 */
@XmlRootElement
public class FrameConfigRequest extends UnsafeHttpMethodRequest {
    @ApiModelProperty(value = "Table config specifying the frame and its properties. " +
            "See the table config reference for more information.")
    @JsonDeserialize(using = GraphTableConfigDeserializer.class)
    public GraphTableConfig config;
}
