package oracle.pgx.api.executionenvironment;

import oracle.pgx.common.IllegalEnumConstantException;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.AnalysisTaskConfig;
import oracle.pgx.config.ConfigField;
import oracle.pgx.config.EnterpriseSchedulerConfig;
import oracle.pgx.config.PgxConfig;
import oracle.pgx.validation.IsPositiveOrNullValidator;
import oracle.pgx.validation.Validator;

/**
 * Enum that lists all exposed fields of the execution environment levels.
 * The overall config of the engine can be distilled into 3 levels,
 * which then hold those fields.
 *
 * Hence, if you add a field here, you should also add it at the level in
 * the abstract class {@link AbstractEnvironment#getRelevantFields()}
 *
 */
public enum ExecutionEnvironmentField {
  /**
   * Each constant links a config field, whose type drives checkType, with the validators that
   * verify() runs.
   */
  NUM_THREADS_PER_TASK(EnterpriseSchedulerConfig.Field.NUM_IO_THREADS_PER_TASK,
      IsPositiveOrNullValidator.IS_POSITIVE_INTEGER),
  WEIGHT(AnalysisTaskConfig.Field.WEIGHT, IsPositiveOrNullValidator.IS_POSITIVE_INTEGER),
  /**
   * No validators here, so only the type of a priority value is checked.
   */
  PRIORITY(AnalysisTaskConfig.Field.PRIORITY),
  MAX_NUM_THREADS(AnalysisTaskConfig.Field.MAX_THREADS, IsPositiveOrNullValidator.IS_POSITIVE_INTEGER),
  /**
   * This is the only constant that isPoolBound() reports as not pool bound.
   */
  UPDATE_CONSISTENCY_MODEL(PgxConfig.Field.IN_PLACE_UPDATE_CONSISTENCY_MODEL);

  private final ConfigField field;
  private final Validator[] validators;

  ExecutionEnvironmentField(ConfigField field, Validator ... validators) {
    this.field = field;
    this.validators = validators;
  }

  /**
   * Pool-bound fields are read and written per pool type. UPDATE_CONSISTENCY_MODEL is sent with a
   * null pool type.
   */
  public boolean isPoolBound() {
    switch (this) {
      case NUM_THREADS_PER_TASK:
      case WEIGHT:
      case PRIORITY:
      case MAX_NUM_THREADS:
        return true;
      case UPDATE_CONSISTENCY_MODEL:
        return false;
      // A constant added to this enum without a case here throws at runtime.
      default:
        throw new IllegalEnumConstantException(this);
    }
  }

  public <T extends ConfigField> T getField(Class<T> expectedClass) {
    // The requested class must be the field's own class or a supertype of it. Otherwise an
    // IllegalArgumentException is thrown.
    if (!expectedClass.isAssignableFrom(field.getClass())) {
      ErrorMessages.throwException(IllegalArgumentException::new, "INVALID_EXECUTION_ENVIRONMENT_CONFIG_FIELD",
          expectedClass, this);
    }

    return expectedClass.cast(field);
  }

  public ConfigField getField() {
    return this.field;
  }

  public void checkType(Object o) {
    // Null means "reset to default", so it skips the type check. The validators still receive it.
    if (o == null) {
      /* handle null early */
      return;
    }

    Class<?> expectedType = getType();
    Class<?> givenType = o.getClass();

    // Subclasses of the expected type are accepted.
    if (!expectedType.isAssignableFrom(givenType)) {
      throw new IllegalArgumentException(ErrorMessages.getMessage("UNEXPECTED_TYPE", expectedType, givenType));
    }
  }

  public void verify(Object value) {
    checkType(value);

    // Validators run after the type check, so each one sees a value of the expected type or null.
    for (Validator validator : validators) {
      validator.validate(value, name());
    }
  }

  public Class<?> getType() {
    return field.getType();
  }
}
