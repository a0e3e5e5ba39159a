package oracle.pgx.api.internal.characteristic;

/**
 * A property of an analysis workload that tells the server how to run it.
 */
public interface WorkloadCharacteristic {
}
