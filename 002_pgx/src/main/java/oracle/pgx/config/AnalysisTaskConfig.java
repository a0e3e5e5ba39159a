package oracle.pgx.config;

import java.util.Locale;

/**
 * Settings of analysis tasks that each session can change per thread pool (see the execution environment).
 */
public final class AnalysisTaskConfig {

  private AnalysisTaskConfig() {
  }

  public enum Field implements ConfigField {
    /**
     * Share of the pool's threads a task gets relative to other tasks.
     */
    WEIGHT(Integer.class),
    /**
     * Scheduling priority of tasks (higher runs first).
     */
    PRIORITY(Integer.class),
    /**
     * Maximum number of threads a task may use.
     */
    MAX_THREADS(Integer.class);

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
