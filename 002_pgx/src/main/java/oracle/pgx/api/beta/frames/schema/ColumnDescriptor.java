/*
 * Immutable name and type of one column, made only through the static factory because the
 * constructor is private. Neither value is checked, so nulls are stored as given.
 */
package oracle.pgx.api.beta.frames.schema;

/**
 * The name and data type of a frame column.
 */
public class ColumnDescriptor {

  private final String columnName;
  private final DataType columnType;

  private ColumnDescriptor(String columnName, DataType columnType) {
    this.columnName = columnName;
    this.columnType = columnType;
  }

  public static ColumnDescriptor columnDescriptor(String columnName, DataType columnType) {
    return new ColumnDescriptor(columnName, columnType);
  }

  public String getColumnName() {
    return columnName;
  }

  public DataType getColumnType() {
    return columnType;
  }

  @Override
  public String toString() {
    // Prints the name, a space, then the type text; a vector column shows as
    // vector<elementType>(dimension).
    return columnName + " " + columnType;
  }
}
