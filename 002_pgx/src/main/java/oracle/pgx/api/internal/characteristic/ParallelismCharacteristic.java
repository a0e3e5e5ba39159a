package oracle.pgx.api.internal.characteristic;

/**
 * Whether a workload runs on several threads or on one.
 */
public enum ParallelismCharacteristic implements WorkloadCharacteristic {
  PARALLEL,
  SEQUENTIAL
}
