package oracle.pgx.config;

import java.util.Locale;

/**
 * Settings of the task scheduler that each session can change (see the execution environment).
 */
public final class EnterpriseSchedulerConfig {

  private EnterpriseSchedulerConfig() {
  }

  public enum Field implements ConfigField {
    /**
     * Number of threads an IO task may use.
     */
    NUM_IO_THREADS_PER_TASK(Integer.class);

    private final Class<?> type;

    Field(Class<?> type) {
      this.type = type;
    }

    @Override
    public Class<?> getType() {
      return type;
    }

    @Override
    public Object getDefaultVal() {
      return null;
    }

    @Override
    public String toKey() {
      return name().toLowerCase(Locale.ROOT);
    }
  }
}
