package oracle.pgx.api.internal;

import java.util.Collections;
import java.util.List;

/**
 * ALL is null while NONE is an empty list, so the two must never be treated alike.
 */
public class Properties {

    /**
     * Special value for loading a graph that means: Load all properties of the graph.
     */
    public static final List<String> ALL = null;

    /**
     * Special value for loading a graph that means: Load no properties of the graph.
     */
    public static final List<String> NONE = Collections.emptyList();

}
