/*
 * Holds one value, the pg2vec model metadata, for a model creation request. The metadata is read
 * through a dedicated deserializer.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;

/**
 * Represents the parameters required for a pg2vec model create request
 */
@XmlRootElement
@ApiModel(
        value = "Create-Pg2vecModel-Request",
        description = "Holds the parameters of a Pg2vecModel create request")
public class CreatePg2vecModelRequest extends UnsafeHttpMethodRequest {
    /**
     * The blank line between the annotations has no effect: both the Swagger and the Jackson
     * annotation apply to modelMetadata.
     */
    @ApiModelProperty(value = "Pg2vec model metadata")

    @JsonDeserialize(using = Pg2vecModelMetadataDeserializer.class)
    public Pg2vecModelMetadata modelMetadata;
}
