/*
 * Extends the graph config request with the name the loaded graph receives, so a single body
 * carries both the config and the target name.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to load a graph or get available snapshots.
 */
@XmlRootElement
@ApiModel(
        value = "Create-Graph-Request",
        description = "Holds the parameters of a load graph or get available snapshots request.")
public class CreateGraphRequest extends GraphConfigRequest {

    @ApiModelProperty(value = "Name the graph should have in the system. " +
            "Graph names are session private and have to be unique per session.")
    public String graphName;
}
