/*
 * Shared HTTP plumbing for the client. It builds executors that carry session and CSRF cookies,
 * sends GET, POST, PUT, PATCH and DELETE requests, and turns replies into content strings, parsed
 * objects or Location URIs. There are two reply paths: getResponseContent returns the body and
 * treats 202 as pending, while executeRequest, used by the verb helpers, returns the Location
 * header of a successful reply. Both paths read the whole entity, log at most 2500 characters when
 * debug is on, map any status of 400 or more through parseExceptionalResponse, and consume the
 * entity in a finally block. asyncRequest runs a request task on a caller-supplied ExecutorService
 * and reports the outcome through a PgxFuture.
 */
package oracle.pgx.client;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.AsyncStatus;
import oracle.pgx.common.marshalers.Marshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.pojo.UnsafeHttpMethodRequest;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.function.LoggerFunctionalInterface;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains basic routines to process http requests.
 */
public class RemoteUtils {
    private static final Logger LOG = LoggerFactory.getLogger(RemoteUtils.class);

    /**
     * Strips a trailing slash from a string.
     * 
     * @param s
     *            the input string
     * @return input string without trailing slash
     */
    public static String stripTrailingSlash(String s) {
        // Only one slash is removed, so "a/b//" becomes "a/b/"; null comes back as null.
        return (s != null && s.endsWith("/")) ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Logs the given response and returns the response contents as a string.
     * 
     * @param response
     *            The http response.
     * @return the string representation of the response content
     * @throws ExecutionException
     *             if the status code is >= 400
     * @throws RequestPendingException
     *             if the status code is 202
     * @throws IOException
     *             if the http response contents can not be read
     */
    public static String getResponseContent(Response response) throws ExecutionException, RequestPendingException,
            IOException {
        // Logs through Logger::debug; parseAsyncStatus uses Logger::trace instead.
        return getResponseContent(response, Logger::debug);
    }

    /**
     * Like the one-argument form, but the status and body are logged through logFunction. Body
     * logging is still gated on LOG.isDebugEnabled(), whatever logFunction is.
     */
    public static String getResponseContent(Response response, LoggerFunctionalInterface logFunction)
            throws IOException, ExecutionException, RequestPendingException {
        HttpEntity httpEntity = null;
        try {
            org.apache.http.HttpResponse httpResponse = response.returnResponse();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            logFunction.log(LOG, "received HTTP status {}", statusCode);
            // The 202 check runs before the body is read, so httpEntity is still null and the
            // finally block has nothing to consume.
            if (statusCode == 202) { // HTTP.Status.ACCEPTED
                throw new RequestPendingException();
            }

            httpEntity = httpResponse.getEntity();
            String content = EntityUtils.toString(httpEntity);
            if (LOG.isDebugEnabled()) {
                // Long bodies are cut to the first 2500 characters; a 3000-character body logs
                // characters 0 to 2499.
                logFunction.log(LOG, content.length() < 2500 ? content : content.substring(0, 2500));
            }

            if (statusCode >= 400) {
                // parseExceptionalResponse throws runtime exceptions itself and returns the others
                // wrapped in ExecutionException, which is thrown here.
                throw parseExceptionalResponse(statusCode, httpResponse, httpEntity, content);
            }

            return content;

        } finally {
            // Consuming the entity releases the connection back to the client, and this runs even
            // when an exception is leaving the method.
            if (httpEntity != null) {
                EntityUtils.consume(httpEntity);
            }
        }
    }

    /**
     * Maps an error reply to an exception. A 401 becomes IllegalArgumentException("UNAUTHORIZED"),
     * a JSON body is unmarshaled into the server-reported throwable, and any other or missing
     * content type is logged and becomes an IOException. RuntimeExceptions are thrown from here
     * directly, so the returned ExecutionException only ever wraps a throwable that is not a
     * RuntimeException.
     */
    private static ExecutionException parseExceptionalResponse(int statusCode,
            org.apache.http.HttpResponse httpResponse, HttpEntity httpEntity, String content) throws IOException {
        final Throwable throwable;
        if (statusCode == 401) {
            throwable = new IllegalArgumentException("UNAUTHORIZED");
        } else {
            ContentType contentType = ContentType.get(httpEntity);
            String mimeType;
            // A missing Content-Type gives null here; "unknown" then fails the JSON comparison and
            // leads to the IOException branch.
            if (contentType != null) {
                mimeType = contentType.getMimeType();
            } else {
                mimeType = "unknown";
            }
            if (mimeType.equals(ContentType.APPLICATION_JSON.getMimeType())) {
                throwable = Marshalers.EXCEPTION_MARSHALER.unmarshal(content);
            } else {
                LOG.error(ErrorMessages.getMessage("WRONG_CONTENT_TYPE", mimeType,
                        ContentType.APPLICATION_JSON.getMimeType()));
                throwable = new IOException(
                        ErrorMessages.getMessage("FAIL_TO_PARSE_CONTENT", httpResponse.getStatusLine(), mimeType,
                                ContentType.APPLICATION_JSON.getMimeType()));
            }
        }

        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        return new ExecutionException(throwable);
    }

    /**
     * Parses HTTP response content into an object following the given {@link Marshaler}.
     * 
     * @param response
     *            the HTTP response containing the content to parse
     * @param marshaler
     *            the marshaler used to parse the object
     * @param <T>
     *            the object type
     * @return the unmarshaled object
     * @throws IOException
     *             if the content can not be read or parsed
     */
    public static <T> T parse(Response response, Marshaler<T> marshaler) throws IOException, ExecutionException, RequestPendingException {
        // An error or 202 reply is raised by getResponseContent before the marshaler runs.
        return marshaler.unmarshal(getResponseContent(response));
    }

    /**
     * Same as parse with the async-status marshaler, but the status and body are logged at trace
     * level instead of debug.
     */
    public static AsyncStatus parseAsyncStatus(Response response) throws IOException, ExecutionException, RequestPendingException {
        return Marshalers.ASYNC_STATUS_MARSHALER
                .unmarshal(getResponseContent(response, Logger::trace));
    }


    /**
     * Checked signal for an HTTP 202 reply; it carries no message or cause.
     */
    public static class RequestPendingException extends Exception {
    }

    /**
     * Each executor gets its own new cookie store, so cookies are not shared between executors
     * built here.
     */
    public static Executor newHttpExecutor(HttpClient httpClient, String baseUrl, String sessionId, String csrfToken) {
        return Executor.newInstance(httpClient).cookieStore(createCookieStore(baseUrl, sessionId, csrfToken));
    }

    /**
     * A cookie is added only for a non-null value; if both values are null, the store is empty and
     * requests carry neither cookie.
     */
    public static CookieStore createCookieStore(String baseUrl, String sessionId, String csrfToken) {
        CookieStore cookieStore = new BasicCookieStore();
        if (sessionId != null) {
            LOG.debug("create session cookie");
            cookieStore.addCookie(createCookie(baseUrl, "SID", sessionId));
        }
        if (csrfToken != null) {
            LOG.debug("create csrf token cookie");
            cookieStore.addCookie(createCookie(baseUrl, "_csrf_token", csrfToken));
        }
        return cookieStore;
    }

    /**
     * The cookie's domain is the host part of serverUrl. A URL with no host, or one that the URL
     * class cannot parse, ends in IllegalArgumentException. The asserts run only when assertions
     * are enabled.
     */
    public static Cookie createCookie(String serverUrl, String name, String value) {
        assert serverUrl != null;
        assert name != null;
        assert value != null;
        BasicClientCookie clientCookie = new BasicClientCookie(name, value);
        try {
            URL url = new URL(serverUrl);
            String domain = url.getHost();
            if (Strings.isNullOrEmpty(domain)) {
                throw new IllegalArgumentException(ErrorMessages.getMessage("PARAMETER_IS_REQUIRED", "domain"));
            }
            clientCookie.setDomain(domain);
            return clientCookie;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("cannot set domain of cookie", e);
        }
    }

    /**
     * Posts a new UnsafeHttpMethodRequest in which the only field set here is the CSRF token.
     */
    public static URI post(Executor httpExecutor, String csrfToken, String url)
            throws IOException, ExecutionException, RequestPendingException {
        return post(httpExecutor, csrfToken, url, new UnsafeHttpMethodRequest());
    }

    public static URI post(Executor httpExecutor, String csrfToken, String url, UnsafeHttpMethodRequest payload)
            throws IOException, ExecutionException, RequestPendingException {
        assert csrfToken != null;

        // The token is written into the caller's payload object, so a reused payload keeps the
        // most recently set token.
        payload.csrfToken = csrfToken;
        String jsonPayload = JsonUtil.toJson(payload);
        Request request = Request.Post(url).bodyString(jsonPayload, ContentType.APPLICATION_JSON);
        LOG.debug("Requesting {} with payload {}", request, jsonPayload);

        return executeRequest(request, httpExecutor);
    }

    /**
     * Same flow as post, but uses the PATCH verb.
     */
    public static URI patch(Executor httpExecutor, String csrfToken, String url, UnsafeHttpMethodRequest payload)
            throws IOException, ExecutionException, RequestPendingException {
        assert csrfToken != null;

        payload.csrfToken = csrfToken;
        String jsonPayload = JsonUtil.toJson(payload);
        Request request = Request.Patch(url).bodyString(jsonPayload, ContentType.APPLICATION_JSON);
        LOG.debug("Requesting {} with payload {}", request, jsonPayload);

        return executeRequest(request, httpExecutor);
    }

    /**
     * Sends the token inside a JSON body; the DELETE overloads below instead send it as a
     * _csrf_token query parameter with no body.
     */
    public static URI delete(Executor httpExecutor, String csrfToken, String url, UnsafeHttpMethodRequest payload)
            throws IOException, ExecutionException, RequestPendingException {
        assert csrfToken != null;

        payload.csrfToken = csrfToken;
        String jsonPayload = JsonUtil.toJson(payload);
        Request request = Request.Delete(url).bodyString(jsonPayload, ContentType.APPLICATION_JSON);
        LOG.debug("Requesting {} with payload {} ", request, jsonPayload);

        return executeRequest(request, httpExecutor);
    }

    /**
     * Unlike getResponseContent, this path gives 202 no special handling. Any status below 400
     * must carry a Location header, which becomes the result; without one the call fails with
     * IllegalArgumentException.
     */
    private static URI executeRequest(Request r, Executor httpExecutor)
            throws IOException, RequestPendingException, ExecutionException {
        org.apache.http.client.fluent.Response response = httpExecutor.execute(r);

        HttpEntity httpEntity = null;
        try {
            org.apache.http.HttpResponse httpResponse = response.returnResponse();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            LOG.debug("received HTTP status {}", statusCode);

            httpEntity = httpResponse.getEntity();
            String content = EntityUtils.toString(httpEntity);
            if (LOG.isDebugEnabled()) {
                LOG.debug(content.length() < 2500 ? content : content.substring(0, 2500));
            }

            if (statusCode >= 400) {
                throw parseExceptionalResponse(statusCode, httpResponse, httpEntity, content);
            }

            if (httpResponse.getFirstHeader("Location") == null) {
                throw new IllegalArgumentException("couldn't retrieve Location header from response");
            }

            return URI.create(httpResponse.getFirstHeader("Location").getValue());
        } finally {
            if (httpEntity != null) {
                EntityUtils.consume(httpEntity);
            }
        }
    }

    /**
     * Same flow as post, but uses the PUT verb.
     */
    public static URI put(Executor httpExecutor, String csrfToken, String url, UnsafeHttpMethodRequest payload)
            throws IOException, ExecutionException, RequestPendingException {
        assert csrfToken != null;

        payload.csrfToken = csrfToken;
        String jsonPayload = JsonUtil.toJson(payload);
        Request request = Request.Put(url).bodyString(jsonPayload, ContentType.APPLICATION_JSON);
        LOG.debug("Requesting {} with payload {}", request, jsonPayload);

        return executeRequest(request, httpExecutor);
    }

    /**
     * Delegates with an empty parameter list, so only the CSRF token is added to the query.
     */
    public static URI delete(Executor httpExecutor, String csrfToken, String url) throws IOException, ExecutionException, RequestPendingException {
        return delete(httpExecutor, csrfToken, url, Collections.emptyList());
    }

    /**
     * Delegates with one extra query parameter besides the CSRF token.
     */
    public static URI delete(Executor httpExecutor, String csrfToken, String url, String parameterName, String parameterValue)
            throws IOException, ExecutionException, RequestPendingException {
        return delete(httpExecutor, csrfToken, url, Collections.singletonList(new BasicNameValuePair(parameterName, parameterValue)));
    }

    /**
     * Builds <url>?_csrf_token=<token>&<parameters>, with URIBuilder encoding names and values. A
     * malformed url surfaces as ExecutionException rather than URISyntaxException.
     */
    public static URI delete(Executor httpExecutor, String csrfToken, String url, List<NameValuePair> parameters)
            throws IOException, ExecutionException, RequestPendingException {
        assert csrfToken != null;
        try {
            URIBuilder remoteUri = new URIBuilder(url);
            remoteUri.addParameter("_csrf_token", csrfToken);
            remoteUri.addParameters(parameters);
            Request request = Request.Delete(remoteUri.build());

            LOG.debug("Requesting {}", request.toString());
            return executeRequest(request, httpExecutor);
        } catch (URISyntaxException e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * The GET helpers return the reply's Location header, not its body, because they go through
     * executeRequest.
     */
    public static URI get(Executor httpExecutor, String url) throws IOException, ExecutionException, RequestPendingException {
        return get(httpExecutor, url, Collections.emptyList());
    }

    public static URI get(Executor httpExecutor, String url, String parameterName, String parameterValue)
            throws IOException, ExecutionException, RequestPendingException {
        return get(httpExecutor, url, Collections.singletonList(new BasicNameValuePair(parameterName, parameterValue)));
    }


    /**
     * Parameters are appended as encoded query parameters; an empty list leaves the URL as given.
     */
    public static URI get(Executor httpExecutor, String url, List<NameValuePair> parameters)
            throws IOException, ExecutionException, RequestPendingException {
        try {
            URIBuilder uriBuilder = new URIBuilder(url);
            uriBuilder.addParameters(parameters);

            Request request = Request.Get(uriBuilder.build());

            LOG.debug("Requesting {}", request.toString());
            return executeRequest(request, httpExecutor);
        } catch (URISyntaxException e) {
            throw new ExecutionException(e);
        }
    }

    public static URI getWithHeaders(Executor httpExecutor, String url, String headerName, String headerValue)
            throws IOException, ExecutionException, RequestPendingException {
        return getWithHeaders(httpExecutor, url, Collections.singletonList(new BasicNameValuePair(headerName, headerValue)));
    }

    /**
     * setHeader replaces any header already on the request with the same name. The URL is only
     * parsed to check its syntax, and a failure becomes ExecutionException.
     */
    public static URI getWithHeaders(Executor httpExecutor, String url, List<NameValuePair> headers)
            throws IOException, ExecutionException, RequestPendingException {
        try {
            URIBuilder uriBuilder = new URIBuilder(url);

            Request request = Request.Get(uriBuilder.build());
            headers.stream().forEach(nameValuePair -> request.setHeader(nameValuePair.getName(), nameValuePair.getValue()));

            LOG.debug("Requesting {}", request.toString());
            return executeRequest(request, httpExecutor);
        } catch (URISyntaxException e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * Returns at once; the task runs on asyncExecutor and completes the future. An
     * ExecutionException is unwrapped, so the future fails with its cause. An interrupt restores
     * the thread's interrupt flag before failing the future. Any other throwable fails the future
     * as it is.
     */
    public static <T> PgxFuture<T> asyncRequest(ExecutorService asyncExecutor, PgxRemoteRequest<T> requestTask) {
        PgxFuture<T> futureResult = new PgxFuture<>();
        asyncExecutor.execute(() -> {
            try {
                futureResult.complete(requestTask.request());
            } catch (ExecutionException e) {
                futureResult.completeExceptionally(e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                futureResult.completeExceptionally(e);
            } catch (Throwable t) {
                futureResult.completeExceptionally(t);
            }
        });
        return futureResult;
    }

}
