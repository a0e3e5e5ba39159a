package oracle.pgx.api.internal;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;

/**
 * Session lifecycle and execution-environment settings.
 */
public interface CoreSessionApi {

    /**
     * Create a session, optionally with an id.
     *
     * @param sessionId optional id
     * @return the sessionId of the newly created session
     */
    PgxFuture<String> createSession(String sessionId, Long timeout, Long markedCollectionGracePeriodDuration,
                                    TimeUnit markedCollectionGracePeriodUnit, URI baseUri);

    PgxFuture<Void> destroySession(String sessionId);

    /**
     * Settings are addressed by pool type and field, and the value is untyped in both directions.
     */
    PgxFuture<Object> getExecutionEnvironment(String sessionId, PoolType poolType,
                                              ExecutionEnvironmentField field);

    PgxFuture<Void> updateExecutionEnvironment(String sessionId, PoolType poolType, ExecutionEnvironmentField field,
                                               Object value);
}
