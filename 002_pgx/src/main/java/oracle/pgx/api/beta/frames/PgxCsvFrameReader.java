package oracle.pgx.api.beta.frames;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.FileTableConfig;
import oracle.pgx.config.FileTableConfigBuilder;
import oracle.pgx.config.Format;

/**
 * Allows the user to configure and load a PgxFrame from CSV.
 */
public class PgxCsvFrameReader extends PgxFrameReader<PgxCsvFrameReader> {

  protected final FileTableConfigBuilder configBuilder;

  /**
   * Constructs a PgxCsvFrameReader.
   * @param session the current PgxSession
   * @param core the current Core
   */
  public PgxCsvFrameReader(PgxSession session, Core core) {
    super(session, core);
    // The frame is read without key columns, so columns are matched by position and not by name.
    this.configBuilder = new FileTableConfigBuilder(Format.CSV);
    this.configBuilder.setHasKeys(false);
  }

  @Override
  protected PgxCsvFrameReader getThis() {
    // Returns the concrete type so that chained calls inherited from the generic parent keep
    // returning this reader.
    return this;
  }

  /**
   * Name of the PgxFrame. One is generated if not set.
   * @param frameName
   *  name of the PgxFrame
   * @return
   *  this {@link PgxCsvFrameReader}
   */
  @Override
  public PgxCsvFrameReader name(String frameName) {
    this.configBuilder.setName(frameName);
    return getThis();
  }

  @Override
  protected PgxCsvFrameReader withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue) {
    this.configBuilder.addVectorProperty(columnName, type, dimension, defaultValue);
    return getThis();
  }

  @Override
  protected void clearColumns() {
    // Removes every declared column, including vector columns added through withVectorColumn.
    this.configBuilder.clearProperties();
  }

  /**
   * Sets the character separating the columns. Default is ",".
   * @param separator
   *  character separating the columns
   * @return
   *  this {@link PgxCsvFrameReader}
   */
  public PgxCsvFrameReader separator(char separator) {
    // The builder stores the separator as a one-character string.
    this.configBuilder.setSeparator(Character.toString(separator));
    return getThis();
  }

  /**
   * Will load a CSV. The columns are identified in a positional manner and not by name.
   * One partition may contain a single or multiple nodes (or only edges)
   * as specified in the previous configuration.
   *
   * @param uris
   *          the URIs to load
   * @return a {@link PgxFuture} holding the resulting {@link PgxFrame} of the reading operation
   */
  @Override
  public PgxFuture<PgxFrame> loadAsync(String... uris) {
    // setUris changes the shared builder, so every earlier setting on this reader is reused. A
    // later loadAsync replaces the URIs of an earlier one.
    final FileTableConfig config = this.configBuilder.setUris(uris).build();
    return this.triggerLoadAsync(config);
  }

}
