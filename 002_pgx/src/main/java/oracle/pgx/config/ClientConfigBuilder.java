/*
 * Collects client settings in one map keyed by ClientConfig.Field, with each setter storing one
 * value and returning the builder for chaining. build hands the map to ClientConfig.getInstance,
 * which turns it into JSON and parses it strictly into a ClientConfig.
 */
package oracle.pgx.config;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builds a {@link ClientConfig} instance based on the values given.
 */
public class ClientConfigBuilder {

  /**
   * Shared by all setters; setting a field twice keeps the last value, and build does not clear
   * it.
   */
  private final Map<ClientConfig.Field, Object> values = new HashMap<>();

  /**
   * Gets a new instance of {@link ClientConfigBuilder} using the given base url to configure the
   * builder.
   *
   * @param baseUrl used to initialize the builder
   * @return client config builder
   */
  public static ClientConfigBuilder forBaseUrl(String baseUrl) {
    return new ClientConfigBuilder().setBaseUrl(baseUrl);
  }

  public ClientConfigBuilder setBaseUrl(String baseUrl) {
    values.put(ClientConfig.Field.BASE_URL, baseUrl);
    return this;
  }

  public ClientConfigBuilder setUsername(@Nonnull String username) {
    values.put(ClientConfig.Field.USERNAME, username);
    return this;
  }

  public ClientConfigBuilder setPassword(@Nonnull char[] password) {
    // The config types PASSWORD as String, so the char array is copied into a String here;
    // PASSWORD is masked in debug logging and in toString.
    values.put(ClientConfig.Field.PASSWORD, new String(password));
    return this;
  }

  public ClientConfigBuilder setAccessToken(@Nonnull String accessToken) {
    values.put(ClientConfig.Field.ACCESS_TOKEN, accessToken);
    return this;
  }

  public ClientConfigBuilder setPrefetchSize(int prefetchSize) {
    values.put(ClientConfig.Field.PREFETCH_SIZE, prefetchSize);
    return this;
  }

  public ClientConfigBuilder setUploadBatchSize(int uploadBatchSize) {
    values.put(ClientConfig.Field.UPLOAD_BATCH_SIZE, uploadBatchSize);
    return this;
  }

  public ClientConfigBuilder setRemoteFutureTimeout(int remoteFutureTimeout) {
    values.put(ClientConfig.Field.REMOTE_FUTURE_TIMEOUT, remoteFutureTimeout);
    return this;
  }

  public ClientConfigBuilder setRemoteFuturePendingRetryInterval(int remoteFuturePendingRetryInterval) {
    values.put(ClientConfig.Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL, remoteFuturePendingRetryInterval);
    return this;
  }

  public ClientConfigBuilder setMaxClientHttpConnections(int maxClientHttpConnections) {
    values.put(ClientConfig.Field.MAX_CLIENT_HTTP_CONNECTIONS, maxClientHttpConnections);
    return this;
  }

  public ClientConfigBuilder setEnableCctrace(boolean enableCctrace) {
    values.put(ClientConfig.Field.ENABLE_CCTRACE, enableCctrace);
    return this;
  }

  public ClientConfigBuilder setClientServerInteractionMode(InteractionMode interactionMode) {
    values.put(ClientConfig.Field.CLIENT_SERVER_INTERACTION_MODE, interactionMode);
    return this;
  }

  public ClientConfig build() {
    // Each call builds a new ClientConfig from the current map; an IOException while parsing is
    // rethrown as IllegalArgumentException.
    return ClientConfig.getInstance(values);
  }

}
