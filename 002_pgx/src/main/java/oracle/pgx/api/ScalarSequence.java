/*
 * Fixes the scalar collection to the SEQUENCE type, which keeps duplicates.
 */
package oracle.pgx.api;

import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;

/**
 * A sequence (with duplicates) of primitive types.
 *
 *
 */
public class ScalarSequence<E> extends ScalarCollection<E> {

    ScalarSequence(PgxSession session, String collectionName, PropertyType contentType) {
        super(session, collectionName, CollectionType.SEQUENCE, contentType);
    }

    /**
     * Gives copies under targetName the same session and content type, and the copy stays a
     * sequence.
     */
    @Override
    protected ScalarCollection<E> createCollection(String targetName)
    {
        return new ScalarSequence<>(getSession(), targetName, getContentType());
    }

}
