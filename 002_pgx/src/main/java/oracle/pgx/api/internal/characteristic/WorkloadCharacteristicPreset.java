package oracle.pgx.api.internal.characteristic;

import java.util.List;

/**
 * A named group of workload characteristics.
 */
public interface WorkloadCharacteristicPreset {

  List<WorkloadCharacteristic> toList();
}
