package oracle.pgx.api.beta.frames;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.FileGraphStoringConfig;
import oracle.pgx.config.FileGraphStoringConfigBuilder;
import oracle.pgx.config.FileTableConfig;
import oracle.pgx.config.FileTableConfigBuilder;
import oracle.pgx.config.Format;

/**
 * Write a PgxFrame to CSV files
 */
public class PgxCsvFrameStorer extends PgxFrameStorer<PgxCsvFrameStorer> {

  protected final FileTableConfigBuilder configBuilder;
  /**
   * Kept as a char as well, because the partitioned storing config below takes a char delimiter
   * while the table builder takes a string. separator() updates both.
   */
  protected char separator = ',';
  /**
   * Null means no storing section is generated, and the frame is written to the given URIs as they
   * are.
   */
  protected Integer numPartitions = null;
  /**
   * Only read when partitions are set.
   */
  protected String partitionExtension = "csv";

  /**
   * Constructs a PgxCsvFrameStorer. Invoked by {@link PgxFrame#write()}
   * @param session the current PgxSession
   * @param core the current Core
   * @param frame the frame to be stored.
   */
  public PgxCsvFrameStorer(PgxSession session, Core core, PgxFrame frame) {
    super(session, core, frame);
    this.configBuilder = new FileTableConfigBuilder(Format.CSV);
    // The frame's uid is the name until name(...) sets another.
    this.configBuilder.setHasKeys(false).setName(this.frame.getMetaData().getFrameUid());
  }

  @Override
  protected PgxCsvFrameStorer getThis() {
    return this;
  }

  /**
   * Sets the name of the PgxFrame. One is generated if not set.
   * @param frameName
   *  name of the PgxFrame
   * @return
   *  this {@link PgxCsvFrameStorer}
   */
  @Override
  public PgxCsvFrameStorer name(String frameName) {
    this.configBuilder.setName(frameName);
    return getThis();
  }

  /**
   * Sets the character separating the columns. Default is ",".
   * @param separator
   *  character separating the columns
   * @return
   *  this {@link PgxCsvFrameStorer}
   */
  public PgxCsvFrameStorer separator(char separator) {
    this.configBuilder.setSeparator(Character.toString(separator));
    this.separator = separator;
    return getThis();
  }

  /**
   * Sets the number of partitions to be used for storing.
   * Exactly one URI must be provided when storing.
   * @param numPartitions
   *    the number of partitions to be used
   * @return this storer after setting the number of partitions
   */
  public PgxCsvFrameStorer partitions(int numPartitions) {
    // Not validated here. Values below 1 are rejected only when storeAsync runs.
    this.numPartitions = numPartitions;
    return getThis();
  }

  /**
   * Sets the extension used for partition files (will also be reflected in their names).
   * Only takes effect when using {@link #partitions(int) partitions}.
   * Defaults to "csv".
   * @param fileExtension
   *    the file extension (without the preceding ".")
   * @return this storer after setting the partition file extension
   */
  public PgxCsvFrameStorer partitionExtension(String fileExtension) {
    this.partitionExtension = fileExtension;
    return getThis();
  }

  @Override
  protected PgxCsvFrameStorer withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue) {
    this.configBuilder.addVectorProperty(columnName, type, dimension, defaultValue);
    return getThis();
  }

  /**
   * Store the content of the frame to file(s). The columns are identified
   * in a positional manner and not by name.
   *
   * @param uris
   *  the URIs to write to. If using the number of partitions
   *  {@link #partitions(int)} method, the number of URIs must be exactly 1.
   * @return
   *  a {@link PgxFuture} that will be resolved upon completion.
   */
  @Override
  public PgxFuture<Void> storeAsync(final String... uris) {
    this.configBuilder.setUris(uris);

    // generate storing section for config if storing in partitions
    if (this.numPartitions !=null) {
      // These checks throw synchronously from storeAsync instead of failing the returned future.
      // The partition count is checked before the URI count.
      if(this.numPartitions<1) {
        throw new IllegalStateException(ErrorMessages.getMessage("INVALID_STORE_NUM_PARTITIONS", this.numPartitions));
      }
      // In partitioned mode the single URI is the base path that all partition files share.
      if(uris.length != 1) {
        throw new IllegalArgumentException(ErrorMessages.getMessage("INVALID_STORE_BASE_PATH_MULTIPLE_PARTITIONS", uris.length));
      }

      // For example, partitions(4) with the default extension produces four partition files with
      // the "csv" extension, separated by the char kept above.
      final FileGraphStoringConfig storingConfig = new FileGraphStoringConfigBuilder()
          .setBasePath(uris[0])
          .setNumPartitions(this.numPartitions)
          .setRowExtension(this.partitionExtension)
          .setDelimiter  (this.separator)
          .build();
      this.configBuilder.setStoring(storingConfig);
    }

    final FileTableConfig config = this.configBuilder.build();
    return this.triggerStoreAsync(config);
  }

}
