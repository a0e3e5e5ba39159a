/*
 * Declares the asynchronous PGQL operations of a session. These run queries with or without a
 * graph, prepare statements and execute them with bind values, and explain queries. They also turn
 * results into frames and destroy result sets and statements, with results coming back as proxies
 * inside a PgxFuture.
 */
package oracle.pgx.api.internal;

import java.util.List;

import oracle.pgx.api.Operation;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.BindValue;
import oracle.pgx.config.PatternMatchingSemantic;
import oracle.pgx.config.internal.PgqlOption;

public interface CorePgqlApi {

    /**
     * The four overloads differ in whether a graph name is given and in how matching is tuned: a
     * PatternMatchingSemantic in this graph form, PgqlOption lists in two others, and nothing in
     * the two-argument form.
     */
    PgxFuture<PgqlResultSetProxy> queryPgql(String sessionId, String graphName, String query,
                                            PatternMatchingSemantic matchSemantic);

    PgxFuture<PgqlResultSetProxy> queryPgql(String sessionId, String query);

    PgxFuture<PgqlResultSetProxy> queryPgql(String sessionId, String query, List<PgqlOption> options);

    PgxFuture<PgqlResultSetProxy> queryPgql(String sessionId, String graphName, String query,
                                            List<PgqlOption> options);

    /**
     * Refers to the prepared statement by name and supplies its bind values as an array.
     */
    PgxFuture<PgqlResultSetProxy> executePreparedStatement(String sessionId, String graphName,
                                                           String statementName, BindValue[] bindValues);

    PgxFuture<PreparedStatementProxy> preparePgql(String sessionId, String graphName, String query);

    PgxFuture<PreparedStatementProxy> preparePgql(String sessionId, String query);

    PgxFuture<PgqlResultSetProxy> getPgqlResultSet(
        String sessionId,
        String gmCompileResultKey
    );

    PgxFuture<FrameMetaData> createFrameFromPgqlResult(String sessionId, String resultKey);

    PgxFuture<Void> destroyPgqlResultSet(String sessionId, String name);

    PgxFuture<Void> destroyPreparedStatement(String sessionId, String name);

    PgxFuture<Operation> explainPgql(String sessionId, String graphName, String query);

    PgxFuture<Operation> explainPgql(String sessionId, String sub);
}
