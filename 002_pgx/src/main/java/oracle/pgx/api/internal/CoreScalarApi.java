/*
 * Declares asynchronous creation, reading, writing and destruction of named scalars in a session,
 * with values typed generically in setScalarValue and getScalarValue.
 */
package oracle.pgx.api.internal;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.PropertyType;

public interface CoreScalarApi {

    PgxFuture<Self> createScalar(String sessionId, String graphName, PropertyType propertyType, int dimension,
                                 String name);

    /**
     * Convenience overload that forwards to the full createScalar with dimension 0.
     */
    default PgxFuture<Self> createScalar(String sessionId, String graphName, PropertyType propertyType, String name) {
        return createScalar(sessionId, graphName, propertyType, 0, name);
    }

    <V> PgxFuture<Void> setScalarValue(String sessionId, String scalarName, V value);

    <V> PgxFuture<ScalarValue<V>> getScalarValue(String sessionId, String scalarName);

    PgxFuture<Void> destroyScalar(String sessionId, String name, boolean async);
}
