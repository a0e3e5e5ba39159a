package oracle.pgx.api.beta.frames;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.beta.frames.functions.ColumnRenaming;
import oracle.pgx.api.beta.frames.schema.ColumnDescriptor;
import oracle.pgx.api.beta.frames.schema.datatypes.collection.VectorType;

/**
 * Basic tabular representation which can be turned into a graph. It is type agnostic
 * meaning that a column can contain values of different types.
 */
public abstract class PgxFrame implements AutoCloseable {

  /**
   * Upper bound used only by the no-argument print overloads.
   */
  private static final long PRINT_LIMIT = 1000L;
  /**
   * Row count used by the head and tail overloads that take no count.
   */
  private static final long DEFAULT_LIMIT = 10L;

  /**
   * Returns an array of {@link ColumnDescriptor}s in this {@link PgxFrame}.
   *
   * @return array of {@link ColumnDescriptor}s
   */
  public ColumnDescriptor[] getColumnDescriptors() {
    // Each descriptor takes the position of its column as returned by getColumns().
    return Arrays.stream(getColumns()).map(PgxFrameColumn::getDescriptor)
        .toArray(ColumnDescriptor[]::new);
  }

  /**
   * Gets all columns from this PgxFrame.
   *
   * @return all columns from this PgxFrame
   */
  protected abstract PgxFrameColumn[] getColumns();

  /**
   * Gets a column from this PgxFrame. For convenience reasons this could be
   * the column of the frames meta data.
   *
   * @param columnName name matching the name of a {@link ColumnDescriptor} present in this PgxFrame
   * @return PgxFrameColumn
   */
  public abstract PgxFrameColumn getColumn(String columnName);


  /**
   * Asynchronously reduces a PgxFrame's columns to the declared ones.
   * @param inPlace whether to reduce the columns in place or to create a new frame.
   * @param columnMappings a map whose keys represent the columns that will be kept in the PgxFrame, and whose values
   *                       represent the columns' new names (where the name is unchanged, key=value)
   * @return A PgxFrame with reduced columns.
   */
  protected abstract PgxFuture<PgxFrame> selectAsync(boolean inPlace,
      LinkedHashMap<String, String> columnMappings);

  /**
   * Reduces frame to the mentioned columns and removes the remaining ones. The order
   * of frames will be preserved in the sense that the columns will occur in the order they are stated in this call.
   * Each {@link ColumnDescriptor} will have the same order compared to the frames column descriptors.
   *
   * @param columns the names of the column to be kept
   * @return future that will be resolved with a (different) representation of this PgxFrame with only the mentioned columns
   */
  private PgxFuture<PgxFrame> selectAsync(boolean inPlace, final String... columns) {
    // A LinkedHashMap keeps the columns in the order the caller gave them. A repeated name keeps
    // its first position only once. For example, ("b", "a", "b") becomes {b=b, a=a}.
    final LinkedHashMap<String, String> columnMappings = new LinkedHashMap<String, String>();
    for (String column : columns) {
      columnMappings.put(column, column);
    }
    return this.selectAsync(inPlace, columnMappings);
  }

  /**
   * Asynchronously removes the unmentioned columns on a copy of the PgxFrame.
   * @param columns names of columns to be kept
   * @return a PgxFrame that has been reduced to the declared columns
   */
  public PgxFuture<PgxFrame> selectAsync(final String... columns) {
    // Works on a copy, so this frame is left unchanged.
    return this.selectAsync(false, columns);
  }

  /**
   * Asynchronously removes the unmentioned columns in this PgxFrame.
   * @param columns names of columns to be kept
   * @return a PgxFrame that has been reduced to the declared columns
   */
  public PgxFuture<PgxFrame> selectInPlaceAsync(final String... columns) {
    // Changes this frame itself.
    return this.selectAsync(true, columns);
  }

  /**
   * Reduces frame to the mentioned columns and removes the remaining ones. The order
   * of frames will be preserved in the sense that the columns will occur in the order they are stated in this call.
   * Each {@link ColumnDescriptor} will have the same order compared to the frames column descriptors.
   *
   * @param columns the names of the columns to be kept
   * @return a congruent {@link PgxFrame} with the columns selected
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #selectAsync(String...)}
   * @throws ExecutionException if the {@link #selectAsync(String...)} completes exceptionally
   */
  public PgxFrame select(String... columns) throws InterruptedException, ExecutionException {
    // Blocks until the selection finishes.
    return this.selectAsync(columns).get();
  }

  /**
   * Reduces this frame to the mentioned columns and removes the remaining ones. The order
   * of frames will be preserved in the sense that the columns will occur in the order they are stated in this call.
   * Each {@link ColumnDescriptor} will have the same order compared to the frames column descriptors.
   *
   * @param columns the names of the columns to be kept
   * @return a congruent {@link PgxFrame} with the columns selected
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #selectInPlaceAsync(String...)}
   * @throws ExecutionException if the {@link #selectInPlaceAsync(String...)} completes exceptionally
   */
  public PgxFrame selectInPlace(String... columns) throws InterruptedException, ExecutionException {
    return this.selectInPlaceAsync(columns).get();
  }

  /**
   * Asynchronously renames columns on a copy of the PgxFrame.
   * @param inPlace whether to rename columns in place or to return a new PgxFrame.
   * @param columnsWithRenamings array of {@link ColumnRenaming}s which declare the new names for certain old names.
   * @return a PgxFrame that has had certain columns renamed.
   */
  protected abstract PgxFuture<PgxFrame> renameColumnsAsync(boolean inPlace,
      final ColumnRenaming... columnsWithRenamings);

    /**
     * Asynchronously renames columns on a copy of the PgxFrame.
     * @param columnsWithRenamings array of {@link ColumnRenaming}s which declare the new names for certain old names.
     * @return a PgxFrame that has had certain columns renamed.
     */
  public PgxFuture<PgxFrame> renameColumnsAsync(
      final ColumnRenaming... columnsWithRenamings) {
    // false makes the renaming work on a copy.
    return this.renameColumnsAsync(false, columnsWithRenamings);
  }

  /**
   * Asynchronously renames columns in this PgxFrame.
   * @param columnsWithRenamings array of {@link ColumnRenaming}s which declare the new names for certain old names.
   * @return a PgxFrame that has had certain columns renamed.
   */
  public PgxFuture<PgxFrame> renameColumnsInPlaceAsync(
    final ColumnRenaming... columnsWithRenamings) {
    // true makes the renaming change this frame.
    return this.renameColumnsAsync(true, columnsWithRenamings);
  }

  /**
   * Asynchronously renames columns in this PgxFrame.
   * @param columnsWithRenamings an array of {@link ColumnRenaming}s, holding the renaming of the colum
   * @return a future that is resolved with a PgxFrame holding the renamed columns
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #renameColumnsAsync(ColumnRenaming...)}
   * @throws ExecutionException if the {@link #renameColumnsAsync(ColumnRenaming...)} completes exceptionally
   */
  public PgxFrame renameColumns(final ColumnRenaming... columnsWithRenamings)
      throws InterruptedException, ExecutionException {
    return this.renameColumnsAsync(columnsWithRenamings).get();
  }

  /**
   * Asynchronously renames columns in this PgxFrame.
   * @param columnsWithRenamings an array of {@link ColumnRenaming}s, holding the renaming of the colum
   * @return a PgxFrame that has had certain columns renamed.
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #renameColumnsInPlaceAsync(ColumnRenaming...)}
   * @throws ExecutionException if the {@link #renameColumnsInPlaceAsync(ColumnRenaming...)} completes exceptionally
   */
  public PgxFrame renameColumnsInPlace(final ColumnRenaming... columnsWithRenamings)
      throws InterruptedException, ExecutionException {
      return this.renameColumnsInPlaceAsync(columnsWithRenamings).get();
  }

  /**
   * Asynchronously renames a column on a copy of the PgxFrame.
   * @param oldColumnName old name of the column
   * @param newColumnName new name of the column
   * @return a PgxFrame that has had the mentioned column renamed
   */
  public PgxFuture<PgxFrame> renameColumnAsync(final String oldColumnName,
      final String newColumnName) {
    // Wraps the single pair into a one-element renaming list.
    return this.renameColumnsAsync(ColumnRenaming.renaming(oldColumnName, newColumnName));
  }

  /**
   * Asynchronously renames a column on a copy of the PgxFrame.
   * @param oldColumnName old name of the column
   * @param newColumnName new name of the column
   * @return a PgxFrame that has had the mentioned column renamed
   */
  public PgxFuture<PgxFrame> renameColumnInPlaceAsync(final String oldColumnName,
    final String newColumnName) {
    return this.renameColumnsInPlaceAsync(ColumnRenaming.renaming(oldColumnName, newColumnName));
  }

  /**
   * Renames a column in this PgxFrame.
   * @param oldColumnName old name of the column
   * @param newColumnName new name of the column
   * @return A future that will be resolved with the PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #renameColumnAsync(String, String)}
   * @throws ExecutionException if the {@link #renameColumnAsync(String, String)} completes exceptionally
   */
  public PgxFrame renameColumn(final String oldColumnName, final String newColumnName)
      throws InterruptedException, ExecutionException {
    return this.renameColumnAsync(oldColumnName, newColumnName).get();
  }

  /**
   * Renames a column in this PgxFrame.
   * @param oldColumnName old name of the column
   * @param newColumnName new name of the column
   * @return A future that will be resolved with the PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #renameColumnInPlaceAsync(String, String)}
   * @throws ExecutionException if the {@link #renameColumnInPlaceAsync(String, String)} completes exceptionally
   */
  public PgxFrame renameColumnInPlace(final String oldColumnName, final String newColumnName)
    throws InterruptedException, ExecutionException {
    return this.renameColumnInPlaceAsync(oldColumnName, newColumnName).get();
  }

  /**
   * Implementations flatten the named columns, either in place or on a copy, depending on inPlace.
   */
  protected abstract PgxFuture<PgxFrame> flattenAsync(boolean inPlace, String[] columns);

  /**
   * Collects the names of all vector columns. If there are none, an empty array is passed on.
   */
  private PgxFuture<PgxFrame> flattenAllAsync(boolean inPlace) {
    // only vector columns are flattened
    String[] columns = Arrays.stream(this.getColumns())
        .map(PgxFrameColumn::getDescriptor)
        .filter(d -> d.getColumnType() instanceof VectorType)
        .map(ColumnDescriptor::getColumnName)
        .toArray(String[]::new);
    return this.flattenAsync(inPlace, columns);
  }

  /**
   * Flattens selected collection columns and returns a new PgxFrame containing them.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @param columns the columns to be flattened
   * @return A future that will be resolved with the new PgxFrame
   */
  public PgxFuture<PgxFrame> flattenAsync(String... columns) {
    // Works on a copy.
    return flattenAsync(false, columns);
  }

  /**
   * Flattens the selected collection columns of this PgxFrame.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @param columns the columns to be flattened
   * @return A future that will be resolved with the PgxFrame
   */
  public PgxFuture<PgxFrame> flattenInPlaceAsync(String... columns) {
    // Changes this frame itself.
    return flattenAsync(true, columns);
  }

  /**
   * Flattens selected collection columns and returns a new PgxFrame containing them.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @param columns the columns to be flattened
   * @return the new PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #flattenAsync(String...)}
   * @throws ExecutionException if the {@link #flattenAsync(String...)} completes exceptionally
   */
  public PgxFrame flatten(String... columns) throws InterruptedException, ExecutionException {
    return this.flattenAsync(columns).get();
  }

  /**
   * Flattens the selected collection columns of this PgxFrame.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @param columns the columns to be flattened
   * @return the modified PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #flattenInPlaceAsync(String...)}
   * @throws ExecutionException if the {@link #flattenInPlaceAsync(String...)} completes exceptionally
   */
  public PgxFrame flattenInPlace(String... columns) throws InterruptedException, ExecutionException {
    return this.flattenInPlaceAsync(columns).get();
  }

  /**
   * Flattens all collection columns and returns a a new PgxFrame containing them.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @return A future that will be resolved with the new PgxFrame
   */
  public PgxFuture<PgxFrame> flattenAllAsync() {
    return flattenAllAsync(false);
  }

  /**
   * Flattens all collection columns of this PgxFrame.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @return A future that will be resolved with the PgxFrame
   */
  public PgxFuture<PgxFrame> flattenAllInPlaceAsync() {
    return flattenAllAsync(true);
  }

  /**
   * Flattens all collection columns and returns a new PgxFrame containing them.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @return the new PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #flattenAllAsync()}
   * @throws ExecutionException if the {@link #flattenAllAsync()} completes exceptionally
   */
  public PgxFrame flattenAll() throws InterruptedException, ExecutionException {
    return this.flattenAllAsync().get();
  }

  /**
   * Flattens all collection columns of this PgxFrame.
   * Rows referencing collections of other sizes than 1 will be deleted.
   * @return the modified PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing {@link #flattenAllInPlaceAsync()}
   * @throws ExecutionException if the {@link #flattenAllInPlaceAsync} completes exceptionally
   */
  public PgxFrame flattenAllInPlace() throws InterruptedException, ExecutionException {
    return this.flattenAllInPlaceAsync().get();
  }

  /**
   * Implementations keep the first numRows rows, either in place or on a copy.
   */
  protected abstract PgxFuture<PgxFrame> headAsync(boolean inPlace, long numRows);

  /**
   * Returns the first {@code numRows} rows on a copy of the PgxFrame.
   * @param numRows amount of rows to be returned
   * @return A PgxFrame containing the first {@code numRows} rows of the original PgxFrame
   */
  public PgxFuture<PgxFrame> headAsync(long numRows) {
    // Works on a copy, so this frame keeps all its rows.
    return headAsync(false, numRows);
  }

  /**
   * Returns the first {@link #DEFAULT_LIMIT} rows on a copy of the PgxFrame.
   * @return A PgxFrame containing the first {@link #DEFAULT_LIMIT} rows of the original PgxFrame
   */
  public PgxFuture<PgxFrame> headAsync() {
    // Uses DEFAULT_LIMIT, which is 10 rows.
    return headAsync(DEFAULT_LIMIT);
  }

  /**
   * Returns the first {@code numRows} rows on this PgxFrame, deleting all non-returned rows.
   * @param numRows amount of rows to be returned
   * @return This PgxFrame containing the first {@code numRows} rows of the original PgxFrame
   */
  public PgxFuture<PgxFrame> headInPlaceAsync(long numRows) {
    // Rows past numRows are removed from this frame.
    return headAsync(true, numRows);
  }

  /**
   * Returns the first {@link #DEFAULT_LIMIT} rows on this PgxFrame, deleting all non-returned rows.
   * @return This PgxFrame containing the first {@link #DEFAULT_LIMIT} rows of the original PgxFrame
   */
  public PgxFuture<PgxFrame> headInPlaceAsync() {
    return headInPlaceAsync(DEFAULT_LIMIT);
  }

  /**
   * Returns the first {@code numRows} rows in a new PgxFrame.
   * @param numRows amount of rows to be returned
   * @return A new PgxFrame containing the first {@code numRows} rows of the original PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #headAsync(long)}
   * @throws ExecutionException if the {@link #headAsync(long)} completes exceptionally
   */
  public PgxFrame head(long numRows) throws InterruptedException, ExecutionException {
    return this.headAsync(numRows).get();
  }

  /**
   * Returns the first {@link #DEFAULT_LIMIT} rows in a new PgxFrame.
   * @return A new PgxFrame containing the first {@link #DEFAULT_LIMIT} rows of the original PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #headAsync()}
   * @throws ExecutionException if the {@link #headAsync()} completes exceptionally
   */
  public PgxFrame head() throws InterruptedException, ExecutionException {
    return this.headAsync().get();
  }

  /**
   * Returns the first {@code numRows} rows in this PgxFrame
   * @param numRows amount of rows to be returned
   * @return This PgxFrame with only the first {@code numRows} rows
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #headInPlaceAsync(long)}
   * @throws ExecutionException if the {@link #headInPlaceAsync(long)} completed exceptionally
   */
  public PgxFrame headInPlace(long numRows) throws InterruptedException, ExecutionException {
    return this.headInPlaceAsync(numRows).get();
  }

  /**
   * Returns the first {@link #DEFAULT_LIMIT} rows in this PgxFrame
   * @return This PgxFrame with only the first {@link #DEFAULT_LIMIT} rows
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #headInPlaceAsync()}
   * @throws ExecutionException if the {@link #headInPlaceAsync()} completed exceptionally
   */
  public PgxFrame headInPlace() throws InterruptedException, ExecutionException {
    return this.headInPlaceAsync().get();
  }

  /**
   * Implementations keep the last numRows rows, either in place or on a copy.
   */
  protected abstract PgxFuture<PgxFrame> tailAsync(boolean inPlace, long numRows);

  /**
   * Returns the last {@code numRows} rows in a copy of this PgxFrame.
   * @param numRows amount of rows to be returned
   * @return A copy of this PgxFrame containing only the last {@code numRows} rows
   */
  public PgxFuture<PgxFrame> tailAsync(long numRows) {
    return tailAsync(false, numRows);
  }

  /**
   * Returns the last {@link #DEFAULT_LIMIT} rows in a copy of this PgxFrame.
   * @return A copy of this PgxFrame containing only the last {@link #DEFAULT_LIMIT} rows
   */
  public PgxFuture<PgxFrame> tailAsync() {
    return tailAsync(DEFAULT_LIMIT);
  }

  /**
   * Returns the last {@code numRows} rows of this PgxFrame, deleting all other rows.
   * @param numRows amount of rows to be returned
   * @return This PgxFrame containing only the last {@code numRows} rows
   */
  public PgxFuture<PgxFrame> tailInPlaceAsync(long numRows) {
    return tailAsync(true, numRows);
  }

  /**
   * Returns the last {@link #DEFAULT_LIMIT} rows of this PgxFrame, deleting all other rows.
   * @return This PgxFrame containing only the last {@link #DEFAULT_LIMIT} rows
   */
  public PgxFuture<PgxFrame> tailInPlaceAsync() {
    return tailInPlaceAsync(DEFAULT_LIMIT);
  }

  /**
   * Returns the last {@code numRows} rows in a new PgxFrame, keeping the original PgxFrame unchanged.
   * @param numRows amount of rows to be returned
   * @return a new PgxFrame containing the last {@code numRows} rows of the original PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #tailAsync(long)}
   * @throws ExecutionException if the {@link #tailAsync(long)} completes exceptionally
   */
  public PgxFrame tail(long numRows) throws InterruptedException, ExecutionException {
    return this.tailAsync(numRows).get();
  }

  /**
   * Returns the last {@link #DEFAULT_LIMIT} rows in a new PgxFrame, keeping the original PgxFrame unchanged.
   * @return a new PgxFrame containing the last {@link #DEFAULT_LIMIT} rows of the original PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #tailAsync()}
   * @throws ExecutionException if the {@link #tailAsync()} completes exceptionally
   */
  public PgxFrame tail() throws InterruptedException, ExecutionException {
    // Goes through tail(long), which gives the same result as tailAsync().get().
    return this.tail(DEFAULT_LIMIT);
  }

  /**
   * Returns the last {@code numRows} rows of this PgxFrame. All other rows will be deleted.
   * @param numRows amount of rows to be returned
   * @return This PgxFrame containing only the last {@code numRows} rows
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #tailInPlaceAsync(long)}
   * @throws ExecutionException if the {@link #tailInPlaceAsync(long)} completed exceptionally
   */
  public PgxFrame tailInPlace(long numRows) throws InterruptedException, ExecutionException {
    return this.tailInPlaceAsync(numRows).get();
  }

  /**
   * Returns the last {@link #DEFAULT_LIMIT} rows of this PgxFrame. All other rows will be deleted.
   * @return This PgxFrame containing only the last {@link #DEFAULT_LIMIT} rows
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #tailInPlaceAsync()}
   * @throws ExecutionException if the {@link #tailInPlaceAsync()} completed exceptionally
   */
  public PgxFrame tailInPlace() throws InterruptedException, ExecutionException {
    // Goes through tailInPlace(long) with DEFAULT_LIMIT, which is 10 rows.
    return this.tailInPlace(DEFAULT_LIMIT);
  }

  /**
   * Gets the number of rows in this PgxFrame
   * @return future that is resolved with the number of rows in this PgxFrame
   */
  public abstract PgxFuture<Long> countAsync();

  /**
   * Gets the number of rows in this PgxFrame
   * @return The number of rows in this PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #countAsync()}
   * @throws ExecutionException if the {@link #countAsync()} completes exceptionally
   */
  public long count() throws InterruptedException, ExecutionException {
    // The Long result is unboxed here.
    return this.countAsync().get();
  }

  /**
   * Gets the number of rows in this PgxFrame
   * Equal to {@link #countAsync()}
   * @return future that is resolved with the number of rows in this PgxFrame
   */
  public PgxFuture<Long> lengthAsync() {
    // Alias of countAsync, so both always give the same value.
    return this.countAsync();
  }

  /**
   * Gets the amount of rows in this PgxFrame
   * Equal to {@link #count()}
   * @return The number of rows in this PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #lengthAsync()}
   * @throws ExecutionException if the {@link #lengthAsync()} completes exceptionally
   */
  public long length() throws InterruptedException, ExecutionException {
    return this.lengthAsync().get();
  }

  /**
   * Entry point for storing a PgxFrame.
   * @return a PgxFrameStorer that can be configured and driven to write on this PgxFrame.
   */
  public abstract PgxGenericFrameStorer write();

  /**
   * Prints the PgxFrame up to a {@link #PRINT_LIMIT} row limit to {@link System#out},
   * with the column descriptors as header.
   *
   * @return A future that is resolved with the PgxFrame object after printing, or
   * null if the printing failed
   */
  public PgxFuture<PgxFrame> printAsync() {
    // Only this overload prints the header. It starts at row 0 and prints at most PRINT_LIMIT,
    // which is 1000 rows.
    return this.printAsync(System.out, PRINT_LIMIT, 0, true);
  }

  /**
   * Prints the PgxFrame up to a {@link #PRINT_LIMIT} row limit to {@link System#out},
   * with the column descriptors as header.
   *
   * @return The PgxFrame after printing
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #printAsync()}
   * @throws ExecutionException if the {@link #printAsync()} completes exceptionally
   */
  public PgxFrame print() throws InterruptedException, ExecutionException {
    return this.printAsync().get();
  }

  /**
   * Prints the PgxFrame up to the specified number of rows to {@link System#out}
   *
   * @param numResults amount of results to be printed
   * @return A future that is resolved with the PgxFrame object after printing, or
   * null if the printing failed
   */
  public PgxFuture<PgxFrame> printAsync(long numResults) {
    // Printing starts at the first row, offset 0.
    return this.printAsync(numResults, 0);
  }

  /**
   * Prints the PgxFrame up to the specified number of rows to {@link System#out}
   *
   * @param numResults amount of results to be printed
   * @return The PgxFrame object after printing, or
   * null if the printing failed
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #printAsync(long numResults)}
   * @throws ExecutionException if the {@link #printAsync(long numResults)} completes exceptionally
   */
  public PgxFrame print(long numResults) throws InterruptedException, ExecutionException {
    return this.printAsync(numResults).get();
  }

  /**
   * Prints the PgxFrame starting from the row index up to the specified number of rows to {@link System#out}
   *
   * @param numResults amount of results to be printed
   * @param from       offset for printing
   * @return A future that is resolved with the PgxFrame object after printing, or
   * null if the printing failed
   */
  public PgxFuture<PgxFrame> printAsync(long numResults, long from) {
    return this.printAsync(System.out, numResults, from);
  }

  /**
   * Prints the PgxFrame starting from the row index up to the specified number of rows to {@link System#out}.
   *
   * @param numResults amount of results to be printed
   * @param from       offset for printing
   * @return The PgxFrame object after printing
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #printAsync(long, long)}
   * @throws ExecutionException if the {@link #printAsync(long, long)} completed exceptionally
   */
  public PgxFrame print(long numResults, long from) throws InterruptedException, ExecutionException {
    return this.printAsync(numResults, from).get();
  }

  /**
   * Prints the PgxFrame starting from the row index up to the specified number of rows to a given {@link PrintStream}.
   *
   * @param printStream where to print the results
   * @param numResults  amount of results to be printed
   * @param from        offset for printing
   * @return A future that is resolved with the PgxFrame object after printing, or
   * null if the printing failed
   */
  public PgxFuture<PgxFrame> printAsync(final PrintStream printStream, long numResults, long from) {
    // The public overloads with explicit limits always print without the header.
    return this.printAsync(printStream, numResults, from, false);
  }

  /**
   * Prints the PgxFrame starting from the row index up to the specified number of rows to a given {@link PrintStream}.
   *
   * @param printStream where to print the results
   * @param numResults  amount of results to be printed
   * @param from        offset for printing
   * @return The PgxFrame object after printing, or null if the printing failed
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #printAsync(PrintStream, long, long)}
   * @throws ExecutionException if the {@link #printAsync(PrintStream, long, long)} completes exceptionally
   */
  public PgxFrame print(final PrintStream printStream, long numResults, long from)
    throws InterruptedException, ExecutionException {
    return this.printAsync(printStream, numResults, from).get();
  }

  /**
   * Prints the PgxFrame starting from the row index up to the specified number of rows to a given {@link PrintStream}.
   *
   * @param printStream where to print the results
   * @param numResults  amount of results to be printed
   * @param from        offset for printing
   * @param withHeader should the column descriptors be printed as header
   * @return A future that is resolved with the PgxFrame object after printing, or
   * null if the printing failed
   */
  protected abstract PgxFuture<PgxFrame> printAsync(final PrintStream printStream, long numResults,
    long from, boolean withHeader);

  /**
   * Transforms this into a PgqlResultSet
   *
   * @return The PgxFrame's pgqlResultSet presentation
   */
  public abstract PgxFuture<PgqlResultSet> toPgqlResultSetAsync();

  /**
   * Transforms this into a PgqlResultSet
   *
   * @return The PgqlResultSet presentation of this PgxFrame
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #toPgqlResultSetAsync()}
   * @throws ExecutionException if the {@link #toPgqlResultSetAsync()} completes exceptionally
   */
  public PgqlResultSet toPgqlResultSet() throws InterruptedException, ExecutionException {
    return this.toPgqlResultSetAsync().get();
  }

  /**
   * Destroys this PgxFrame by freeing allocated resources.
   *
   * @return A future that is resolved upon destruction
   */
  public PgxFuture<Void> destroyAsync() {
    return this.destroyAsync(false);
  }

  @Override
  public void close() {
    // join throws an unchecked exception on failure, which close() can pass on without declaring a
    // checked exception. The destroy here is not forced.
    this.destroyAsync().join();
  }

  /**
   * Destroys this PgxFrame by freeing allocated resources.
   *
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #destroyAsync()}
   * @throws ExecutionException if the {@link #destroyAsync()} completes exceptionally
   */
  public void destroy() throws InterruptedException, ExecutionException {
    // A non-forced destroy that reports failure as a checked ExecutionException.
    this.destroyAsync().get();
  }

  /**
   * Internal method to connect PgxFrameBackendImpls deletion with PgxFrames.
   * @param force forcibly destroy the PgxFrame. This can invalidate other PgxFrames and PgxGraphs
   *              depending on the backend implementation
   * @return a {@link PgxFuture} that is resolved upon completion of destroying the PgxFrame
   */
  public abstract PgxFuture<Void> destroyAsync(boolean force);
}
