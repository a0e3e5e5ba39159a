package oracle.pgx.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import oracle.pgx.api.ComponentCollection;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxVertex;
import oracle.pgx.api.VertexCollection;
import oracle.pgx.api.internal.ComponentsProxy;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.Self;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.types.IdType;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy representing the result of a components algorithm call.
 * This proxy performs further part retrieval and operations on the components in a remote PGX environment.
 */
public class RemoteComponentsProxy implements ComponentsProxy {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteComponentsProxy.class);

    private final Executor httpExecutor;

    final private String remoteComponentsProxyPath;

    // Number of components
    private final long size;

    // The result property name
    private final String propertyName;

    // The namespace of the result property
    private final String componentNamespace;

    /**
     * Creates an instance of {@link RemoteComponentsProxy} which knows how to get components from the server side.
     *
     * @param httpExecutor an instance of {@link Executor}.
     * @param path the absolute path of the remote components proxy on the PGX server.
     * @param size the number of components produced by an algorithm.
     * @param propertyName the name of the property.
     * @param componentNamespace the namespace of the property.
     */
    public RemoteComponentsProxy(Executor httpExecutor, String path, long size, String propertyName,
                                 String componentNamespace) {
        this.httpExecutor = httpExecutor;
        // Stripping the trailing slash keeps the "/componentIds/" concatenation from producing a
        // double slash.
        this.remoteComponentsProxyPath = RemoteUtils.stripTrailingSlash(path);
        this.size = size;
        this.propertyName = propertyName;
        this.componentNamespace = componentNamespace;
    }

    @Override
    public String getComponentNamespace() {
        return componentNamespace;
    }

    @Override
    public <ID> Iterator<VertexCollection<ID>> getVertexCollectionIterator(PgxGraph graph,
                                                                           Function<ID,PgxVertex<ID>> vertexConstructor) {
        // The iterator builds component collections from ids alone and sends no request to the
        // server.
        return new RemotePartitionIterator<>(graph, componentNamespace, size);
    }

    @Override
    public long size() throws ProxyException {
        return size;
    }

    @Override
    public String getPropertyName() throws ProxyException {
        return propertyName;
    }

    @Override
    public long getComponentIdForNode(Object node) throws ProxyException {
        long componentId;
        final Request r;
        try {
            final URIBuilder builder = new URIBuilder(remoteComponentsProxyPath + "/componentIds/" + PgxUrlEncoder.encode(node.toString()));
            builder.addParameter("nodeType", IdType.getTypeFor(node.getClass()).name());
            r = Request.Get(builder.build());

            LOG.debug("Requesting {}", r.toString());
            final Response response = httpExecutor.execute(r);
            final Self self = RemoteUtils.parse(response, Marshalers.SELF_MARSHALER);
            componentId = Long.valueOf(self.getId());
        } catch (IOException | URISyntaxException | RemoteUtils.RequestPendingException e) {
            // A pending 202 response is not retried and fails like a transport error.
            throw new ProxyException("could not get the component ID for node " + node, e);
        } catch (ExecutionException e) {
            // The server's own exception is passed on instead of the wrapping ExecutionException.
            throw new ProxyException(e.getCause());
        }
        return componentId;
    }

    @Override
    public URI getBaseUri() {
        return URI.create(remoteComponentsProxyPath);
    }

    /**
     * Iterator that returns {@link VertexCollection} for the components we get from the server.
     */
    public final class RemotePartitionIterator<ID> implements Iterator<VertexCollection<ID>> {

        private final PgxGraph graph;

        private final String componentNamespace;

        private final long size;

        /**
         * Component ids run from 0 to size - 1 in order, and next() post-increments. For example,
         * size 3 yields components 0, 1 and 2, after which hasNext is false.
         */
        private int curId = 0;

        RemotePartitionIterator(PgxGraph graph, String componentNamespace, long size) {
            this.graph = graph;
            this.componentNamespace = componentNamespace;
            this.size = size;
        }

        @Override
        public boolean hasNext() {
            return curId < size;
        }

        @Override
        public VertexCollection<ID> next() {
            return (VertexCollection<ID>) new ComponentCollection(graph, componentNamespace, curId++);
        }
    }
}
