/*
 * Request body for loading a frame. It adds no fields to FrameConfigRequest and only gives it its
 * own XML root and API model name.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(value = "Load-Frame-Request", description = "Holds the parameters of a load frame request.")
public class LoadFrameRequest extends FrameConfigRequest {
}
