/*
 * Holds one value, the DeepWalk model metadata, for a model creation request. The metadata is read
 * through a dedicated deserializer instead of default field mapping.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;

/**
 * Represents the parameters required for a DeepWalk model create request
 */
@XmlRootElement
@ApiModel(
        value = "Create-DeepWalkModel-Request",
        description = "Holds the parameters of a DeepWalkModel create request")
public class CreateDeepWalkModelRequest extends UnsafeHttpMethodRequest {
    /**
     * Swagger documents the field, while the Jackson annotation below sends its parsing to
     * DeepWalkModelMetadataDeserializer.
     */
    @ApiModelProperty(value = "DeepWalk model metadata")
    @JsonDeserialize(using = DeepWalkModelMetadataDeserializer.class)
    public DeepWalkModelMetadata modelMetadata;
}
