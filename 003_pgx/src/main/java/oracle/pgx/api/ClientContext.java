package oracle.pgx.api;

import java.util.concurrent.ExecutorService;

import oracle.pgx.config.ClientConfig;

import org.apache.http.client.HttpClient;

/**
 * Provide object to encapsulate the {@link ClientConfig} as well as the {@link HttpClient}
 * reference for a specific client instance.
 */
public class ClientContext {
  /**
   * All fields are fixed at construction, so the CSRF token never changes for this context. The
   * executor is the shared client pool, not one per context.
   */
  private final ClientConfig config;
  private final HttpClient httpClient;
  private final ExecutorService executorService;
  private final String csrfToken;

  public ClientContext(ClientConfig config, HttpClient httpClient, ExecutorService executorService,
      String csrfToken) {
    this.config = config;
    this.httpClient = httpClient;
    this.executorService = executorService;
    this.csrfToken = csrfToken;
  }

  public ClientConfig getConfig() {
    return config;
  }

  public HttpClient getHttpClient() {
    return httpClient;
  }

  public ExecutorService getExecutorService() {
    return executorService;
  }

  public String getCsrfToken() {
    return csrfToken;
  }
}
