/*
 * Holds one server-side prepared PGQL statement and its bind values, then runs it against a graph.
 * Typed setters store a BindValueImpl in a slot chosen by a 1-based index. Each value is checked
 * against the statement's bind-variable count from the proxy. executeQueryAsync sends the current
 * array of bind values with the session, graph name and statement id to the core. It wraps the
 * returned proxy in a PgqlResultSetImpl. close() destroys the statement on the server.
 */
package oracle.pgx.api.internal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.api.PgxSession;
import oracle.pgx.common.BindValue;
import oracle.pgx.common.pojo.BindValueImpl;
import oracle.pgx.common.types.internal.ValueType;
import oracle.pgx.common.util.ErrorMessages;

public class PgxPreparedStatementImpl implements PgxPreparedStatement {

    private final Core core;
    private final PgxSession session;
    private final PgxGraph graph;
    private final PreparedStatementProxy proxy;
    /**
     * Sized once at construction to the statement's bind-variable count. Slots that were never set
     * stay null and are sent as null when the query runs.
     */
    private BindValue[] bindValues;

    public PgxPreparedStatementImpl(Core core, PgxGraph graph, PreparedStatementProxy proxy) {
        this.core = core;
        this.session = graph.getSession();
        this.graph = graph;
        this.proxy = proxy;
        this.bindValues = new BindValueImpl[proxy.getBindVariableCount()];
    }

    @Override
    public PgxFuture<PgqlResultSet> executeQueryAsync() {
        // Sends the array of bind values as it stands when called. Setters called after this point
        // affect only later executions.
        return core.executePreparedStatement(session.getId(), graph.getName(), proxy.getId(), bindValues).thenApply(
            resultSet -> new PgqlResultSetImpl(core, graph, resultSet));
    }

    @Override
    public PgqlResultSet executeQuery() throws PgqlException {
        try {
            // The blocking form waits on the async call and wraps interruption or execution
            // failure in a PgqlException with the original cause.
            return executeQueryAsync().get();
        } catch (InterruptedException | ExecutionException e) {
            throw new PgqlException(e);
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws PgqlException {
        set(parameterIndex, ValueType.BOOLEAN, x);
    }

    public void setDouble(int parameterIndex, double x) throws PgqlException {
        set(parameterIndex, ValueType.DOUBLE, x);
    }

    public void setFloat(int parameterIndex, float x) throws PgqlException {
        set(parameterIndex, ValueType.FLOAT, x);
    }

    public void setInt(int parameterIndex, int x) throws PgqlException {
        set(parameterIndex, ValueType.INTEGER, x);
    }

    public void setLong(int parameterIndex, long x) throws PgqlException {
        set(parameterIndex, ValueType.LONG, x);
    }

    public void setString(int parameterIndex, String x) throws PgqlException {
        set(parameterIndex, ValueType.STRING, x);
    }

    public void setDate(int parameterIndex, LocalDate x) throws PgqlException {
        set(parameterIndex, ValueType.LOCAL_DATE, x);
    }

    public void setTime(int parameterIndex, LocalTime x) throws PgqlException {
        set(parameterIndex, ValueType.TIME, x);
    }

    public void setTimestamp(int parameterIndex, LocalDateTime x) throws PgqlException {
        set(parameterIndex, ValueType.TIMESTAMP, x);
    }

    public void setTimeWithTimezone(int parameterIndex, OffsetTime x) throws PgqlException {
        set(parameterIndex, ValueType.TIME_WITH_TIMEZONE, x);
    }

    public void setTimestampWithTimezone(int parameterIndex, OffsetDateTime x) throws PgqlException {
        set(parameterIndex, ValueType.TIMESTAMP_WITH_TIMEZONE, x);
    }

    public void setPoint2D(int parameterIndex, Point2D x) throws PgqlException {
        set(parameterIndex, ValueType.POINT2D, x);
    }

    public void setArray(int parameterIndex, List<?> x) throws PgqlException {
        set(parameterIndex, ValueType.LIST, x);
    }

    /**
     * Blocks until the server has destroyed the statement. This object keeps no closed flag, so it
     * does not itself block later setters or executions.
     */
    public void close() throws PgqlException {
        core.destroyPreparedStatement(session.getId(), proxy.getId()).join();
    }

    private void set(int parameterIndex, ValueType type, Object x) throws PgqlException {
        checkIndex(parameterIndex);
        // Converts the 1-based parameter index to the 0-based array slot. For example, index 1
        // fills slot 0, and setting the same index again replaces the earlier value.
        bindValues[parameterIndex-1] = new BindValueImpl(type, x);
    }

    /**
     * Accepts indices from 1 to the bind-variable count, with a separate message for negative,
     * zero and too-large values. For example, with 2 variables, indices 1 and 2 pass and 3 is
     * rejected.
     */
    private void checkIndex(int parameterIndex) throws PgqlException {
        if (parameterIndex < 0) {
            throw new PgqlException(ErrorMessages.getMessage("ILLEGAL_BIND_VARIABLE_INDEX_NEGATIVE",
                    parameterIndex));
        } else if (parameterIndex == 0) {
            throw new PgqlException(ErrorMessages.getMessage("ILLEGAL_BIND_VARIABLE_INDEX_ZERO"));
        } else if (parameterIndex > proxy.getBindVariableCount()) {
            throw new PgqlException(ErrorMessages.getMessage("ILLEGAL_BIND_VARIABLE_INDEX_POSITIVE",
                    parameterIndex, proxy.getBindVariableCount()));
        }
    }
}
