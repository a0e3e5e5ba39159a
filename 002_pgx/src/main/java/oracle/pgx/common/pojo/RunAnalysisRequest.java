package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.internal.Argument;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristicSet;
import oracle.pgx.common.types.ReturnType;

/**
 * Each args entry matches a parameter from AnalysisInfo: primitive types carry a value, complex
 * types an id of an existing resource. workloadCharacteristics may be null.
 */
@XmlRootElement
public class RunAnalysisRequest extends UnsafeHttpMethodRequest {
  /**
   * Arguments as described in {@link AnalysisInfo}. These are user-supplied values for the analysis parameters. Also, a
   * value has to be specified for the return parameter. For the return value, we only check the type of the supplied
   * VTask, as described in {@link AnalysisInfo}. For the actual parameters, the user may either specify a value
   * (PropertyType and value) in cases where the PropertyType is a primitive type, or an id in cases where the
   * PropertyType is a complex type. In the latter case, the id needs to be valid and the target resource, which the id
   * points to has to (a) exist and (b) has to have a type that matches the expectation in
   * {@link AnalysisInfo#getParameterTypes()}.
   */
  public Argument[] args;

  /**
   * Property type expected for the return value of the analysis run.
   */
  public ReturnType expectedReturnType;

  /**
   * The workload characteristics for this analysis, if present.
   */
  public WorkloadCharacteristicSet workloadCharacteristics;
}
