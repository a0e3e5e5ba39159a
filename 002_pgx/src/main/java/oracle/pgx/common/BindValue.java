package oracle.pgx.common;

/**
 * A value bound to a variable of a PGQL prepared statement.
 */
public interface BindValue {
}
