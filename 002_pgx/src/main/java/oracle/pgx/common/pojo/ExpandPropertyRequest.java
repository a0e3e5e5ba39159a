package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the parameters required for an expansion request
 */
@XmlRootElement
public class ExpandPropertyRequest extends AbstractPropertyRequest {

    /**
     * The only field added to those inherited from AbstractPropertyRequest.
     */
    public String namePrefix;
}
