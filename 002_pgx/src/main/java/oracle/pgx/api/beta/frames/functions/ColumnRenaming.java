package oracle.pgx.api.beta.frames.functions;

/**
 * Class used to indicate which columns and their new names we want to rename when executing
 * {@link oracle.pgx.api.beta.frames.PgxFrame#rename(ColumnRenaming...)}.
 */
public class ColumnRenaming {

  private final String columnName;

  private final String newColumnName;

  /**
   * Creates an instance to rename one column. You can use
   * {@link oracle.pgx.api.beta.frames.PgxFrame#rename(ColumnRenaming...)}
   * to rename multiple columns.
   *
   * @param columnName
   *  The name of the column to rename.
   * @param newColumnName
   *  The new name of the column. This cannot be shared with another column.
   * @return
   *  The created mapping.
   */
  public static ColumnRenaming renaming(String columnName, String newColumnName) {
    // No checks happen here. Renaming the same column twice is rejected later, when the frame
    // collects the renamings.
    return new ColumnRenaming(columnName, newColumnName);
  }

  /**
   * The constructor is private, so instances come only from renaming(...). Both fields are final,
   * so a mapping never changes once created.
   */
  private ColumnRenaming(String columnName, String newColumnName) {
    this.columnName = columnName;
    this.newColumnName = newColumnName;
  }

  /**
   * @return columnName
   *  The name of the column to rename.
   */
  public String getColumnName() {
    return columnName;
  }

  /**
   * @return newColumnName
   *  The new name of the column.
   */
  public String getNewColumnName() {
    return newColumnName;
  }
}
