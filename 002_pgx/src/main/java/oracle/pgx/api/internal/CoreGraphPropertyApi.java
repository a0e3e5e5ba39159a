/*
 * Declares the asynchronous property operations of a session on vertex or edge properties:
 * creating, cloning, filling, setting, expanding, combining, renaming, publishing and destroying
 * them, and reading single values and entity labels. The default creation helpers all funnel into
 * the seven-argument createProperty. They always pass isVarlen false and use dimension 0 where the
 * caller gives none.
 */
package oracle.pgx.api.internal;

import java.util.List;
import java.util.Map;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

public interface CoreGraphPropertyApi {

    <V> PgxFuture<PropertyValue> getPropertyValue(String sessionId, String graphName, String propName,
                                                  EntityType entityType, Object entityId);

    /**
     * Vertex shortcut that passes EntityType.VERTEX and the caller's dimension to the full
     * createProperty.
     */
    default PgxFuture<Property> createNodeProperty(String sessionId, String graphName, PropertyType propertyType, int dimension, String name) {
        return createProperty(sessionId, graphName, EntityType.VERTEX, propertyType, dimension, name, false);
    }

    /**
     * Deprecated form without a dimension that delegates with dimension 0, so
     * createNodeProperty(s, g, t, "rank") becomes createProperty(s, g, VERTEX, t, 0, "rank",
     * false).
     */
    @Deprecated
    default PgxFuture<Property> createNodeProperty(String sessionId, String graphName, PropertyType propertyType, String name) {
        return createNodeProperty(sessionId, graphName, propertyType, 0, name);
    }

    /**
     * Edge counterpart of createNodeProperty, passing EntityType.EDGE.
     */
    default PgxFuture<Property> createEdgeProperty(String sessionId, String graphName, PropertyType propertyType, int dimension, String name) {
        return createProperty(sessionId, graphName, EntityType.EDGE, propertyType, dimension, name, false);
    }

    /**
     * Deprecated edge form without a dimension; it delegates to the overload above with dimension
     * 0.
     */
    @Deprecated
    default PgxFuture<Property> createEdgeProperty(String sessionId, String graphName, PropertyType propertyType, String name) {
        return createEdgeProperty(sessionId, graphName, propertyType, 0, name);
    }

    /**
     * The only abstract creation method, which every default creation helper in this interface
     * resolves to.
     */
    PgxFuture<Property> createProperty(String sessionId, String graphName, EntityType entityType,
                                       PropertyType propertyType, int dimension, String propertyName, boolean isVarlen);

    /**
     * Helper for either entity type that fixes dimension 0 and isVarlen false.
     */
    default PgxFuture<Property> createProperty(String sessionId, String graphName, EntityType entityType,
                                               PropertyType propertyType, String propertyName) {
        return createProperty(sessionId, graphName, entityType, propertyType, 0, propertyName, false);
    }

    PgxFuture<Property> cloneProperty(String sessionId, String graphName, String sourcePropertyName,
                                      EntityType entityType, String destinationPropertyName);

    <V> PgxFuture<Void> setProperty(String sessionId, String graphName, String propertyName, EntityType entityType,
                                    Map<Object, V> valuesMap, V defaultValue);

    <V> PgxFuture<Void> fillProperty(String sessionId, String graphName, String propertyName, V value,
                                     EntityType entityType);

    PgxFuture<List<Property>> expand(String sessionId, String graphName, String propertyRegex, EntityType entityType,
                                               String prefix);


    PgxFuture<Property> combine(
            String sessionId, String graphName, EntityType entityType, List<String> properties, String name
    );

    PgxFuture<Void> renameProperty(String sessionId, String graphName, String oldName, EntityType entityType, String newName);


    /**
     * Unlike the other property calls, this one takes no graphName; it takes propertyName and name
     * strings together with the entity type and an async flag.
     */
    PgxFuture<Void> destroyProperty(String sessionId, String propertyName, String   name, EntityType entityType, boolean async);

    /**
     * A vertex yields VertexLabels and an edge a single EdgeLabel, and both take the entity id as
     * a plain Object.
     */
    PgxFuture<VertexLabels> getVertexLabels(
        String sessionId,
        String graphName,
        Object vertexId
    );
    PgxFuture<EdgeLabel> getEdgeLabel(
        String sessionId,
        String graphName,
        Object edgeId
    );

    <T> PgxFuture<PropertyProxy<T>> getPropertyProxy(String sessionId, String graphName, String propertyPgxId,
                                                     EntityType entityType, boolean isView);

    PgxFuture<Void> publishProperty(String sessionId, String graphName, String propertyName,
                                                  EntityType entityType);

    PgxFuture<Boolean> isPropertyPublished(String sessionId, String graphName, String propertyName,
                                           EntityType entityType);
}
