/*
 * Asks the server for the path from an all-paths result's source to one destination vertex and
 * returns it as a path proxy. Each getPath call sends a single GET request, built on the stored
 * proxy path, through the executor it was given. getBaseUri hands back that same path as a URI.
 */
package oracle.pgx.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.AllPathsProxy;
import oracle.pgx.api.internal.PathProxy;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.marshalers.Marshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.types.IdType;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy representing the result of the all paths algorithm.
 * This proxy generates endpoints to retrieve path proxies between the source vertex and each of the given destination candidates.
 */
public class RemoteAllPathsProxy implements AllPathsProxy {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteAllPathsProxy.class);

    private final Executor httpExecutor;

    final private String remoteAllPathsProxyPath;

    public RemoteAllPathsProxy(Executor httpExecutor, String path) {
        this.httpExecutor = httpExecutor;
        this.remoteAllPathsProxyPath = RemoteUtils.stripTrailingSlash(path);
    }

    @Override
    public PathProxy getPath(Object dst) {
        final Request r;
        try {
            // The destination is turned into text and encoded by PgxUrlEncoder, so a value such as
            // "a b" becomes "a%20b" in the path; a null destination fails here on toString.
            final URIBuilder builder = new URIBuilder(remoteAllPathsProxyPath + "/paths/" + PgxUrlEncoder.encode(dst.toString()));
            // The name of the destination's id type is sent next to its text form, since the path
            // segment alone does not carry the type.
            builder.addParameter("destValueType", IdType.getTypeFor(dst.getClass()).name());
            r = Request.Get(builder.build());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Requesting " + r.toString());
            }
            final Response response = httpExecutor.execute(r);
            return RemoteUtils.parse(response, (Marshaler<PathProxy>) Marshalers.PATH_PROXY_MARSHALER);
        } catch (IOException | URISyntaxException | RemoteUtils.RequestPendingException e) {
            throw new ProxyException(e);
        } catch (ExecutionException e) {
            throw new ProxyException(e.getCause());
        }
    }

    @Override
    public URI getBaseUri() {
        return URI.create(remoteAllPathsProxyPath);
    }

}
