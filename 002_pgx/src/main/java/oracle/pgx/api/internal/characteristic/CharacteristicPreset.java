/*
 * Each constant bundles a fixed list of workload characteristics, built once when the enum is
 * created and handed out read-only by toList.
 */
package oracle.pgx.api.internal.characteristic;

import java.util.Collections;
import java.util.List;

/**
 * The workload characteristic presets.
 */
public enum CharacteristicPreset implements WorkloadCharacteristicPreset {
  /**
   * An analysis: runs in parallel.
   */
  ANALYSIS(ParallelismCharacteristic.PARALLEL);

  private final List<WorkloadCharacteristic> characteristics;

  CharacteristicPreset(WorkloadCharacteristic... characteristics) {
    // List.of throws on a null element, so a null characteristic fails when the enum is
    // initialized.
    this.characteristics = List.of(characteristics);
  }

  @Override
  public List<WorkloadCharacteristic> toList() {
    return Collections.unmodifiableList(characteristics);
  }
}
