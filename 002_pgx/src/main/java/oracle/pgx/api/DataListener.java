package oracle.pgx.api;

/**
 * A listener the server sets up on the data source of a graph to learn of changes; the client only passes it on.
 */
public class DataListener {
}
