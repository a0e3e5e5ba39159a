package oracle.pgx.common.pojo;

import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Pojo to hold the user's request to run a select operation on an in memory frame.
 *
 */
@XmlRootElement
public class SelectFrameRequest extends FrameOperationRequest {
  //map select expressions to resulting column names
  public LinkedHashMap<String, String> columnMappings;
}
