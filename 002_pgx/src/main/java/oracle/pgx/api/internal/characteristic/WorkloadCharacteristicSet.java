package oracle.pgx.api.internal.characteristic;

import java.util.Arrays;
import java.util.Collection;

/**
 * The characteristics of one workload as sent to the server: {"parallelism":"PARALLEL"|"SEQUENTIAL"}.
 */
public class WorkloadCharacteristicSet {

  private ParallelismCharacteristic parallelism = ParallelismCharacteristic.PARALLEL;

  public WorkloadCharacteristicSet() {
  }

  /**
   * Of several characteristics of one kind, the last one counts; a kind not given keeps its default (parallel).
   */
  public static WorkloadCharacteristicSet of(Collection<WorkloadCharacteristic> characteristics) {
    WorkloadCharacteristicSet set = new WorkloadCharacteristicSet();
    if (characteristics != null) {
      for (WorkloadCharacteristic characteristic : characteristics) {
        if (characteristic instanceof ParallelismCharacteristic) {
          set.parallelism = (ParallelismCharacteristic) characteristic;
        }
      }
    }
    return set;
  }

  public static WorkloadCharacteristicSet of(WorkloadCharacteristic... characteristics) {
    return of(Arrays.asList(characteristics));
  }

  public ParallelismCharacteristic getParallelism() {
    return parallelism;
  }

  @Override
  public String toString() {
    return "WorkloadCharacteristicSet[parallelism=" + parallelism + "]";
  }
}
