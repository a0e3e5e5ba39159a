package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.internal.PropertyValue;

/**
 * Represents the parameters required for a property fill request
 */
@XmlRootElement
public class FillPropertyRequest extends AbstractPropertyRequest {

    /**
     * Bound by default Jackson rules; no custom deserializer is attached.
     */
    public PropertyValue value;
}
