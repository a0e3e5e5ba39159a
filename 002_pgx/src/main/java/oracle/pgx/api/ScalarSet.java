/*
 * Fixes the scalar collection to the SET type, which holds no duplicates.
 */
package oracle.pgx.api;

import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;

/**
 * A set (without duplicates) of primitive types.
 *
 */
public class ScalarSet<E> extends ScalarCollection<E> {

    ScalarSet(PgxSession session, String collectionName, PropertyType contentType) {
        super(session, collectionName, CollectionType.SET, contentType);
    }

    /**
     * Gives copies under targetName the same session and content type, and the copy stays a set.
     */
    @Override
    protected ScalarCollection<E> createCollection(String targetName)
    {
        return new ScalarSet<>(getSession(), targetName, getContentType());
    }
}
