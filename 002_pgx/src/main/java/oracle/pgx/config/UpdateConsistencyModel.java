package oracle.pgx.config;

/**
 * How in-place updates of a graph relate to tasks that read it at the same time.
 */
public enum UpdateConsistencyModel {
  /**
   * An in-place update waits until the tasks reading the graph are done.
   */
  WAIT_FOR_TASKS,
  /**
   * An in-place update runs at once; running tasks may see a partly updated graph.
   */
  ALLOW_INCONSISTENCIES
}
