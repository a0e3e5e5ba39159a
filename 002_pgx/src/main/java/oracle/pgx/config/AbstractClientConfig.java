package oracle.pgx.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import oracle.pgx.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClientConfig extends AbstractConfig {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractClientConfig.class);

  /**
   * Builds a ClientConfig instance from the given map of values.
   *
   * @param values A map containing values for the corresponding keys
   * @return A ClientConfig object
   * @throws IllegalArgumentException if there is a problem parsing the config
   */
  public static ClientConfig getInstance(final Map<ClientConfig.Field, Object> values) {
    try {
      // The values are written to JSON and parsed back strictly, so they take the same path and
      // checks as a config file. No base path is passed for path fields.
      try (InputStream is = JsonUtil.toJsonInputStream(values)) {
        ClientConfig config = ClientConfig.parse(is, true, null);
        if (LOG.isDebugEnabled()) {
          // Every field is listed, including defaulted ones and ones with no value, which log as
          // null.
          for (ClientConfig.Field field : ClientConfig.Field.values()) {
            Object value = config.getValues().get(field);
            // keep credentials out of the log
            if (field.isSensitive() || field == ClientConfig.Field.PASSWORD
                || field == ClientConfig.Field.ACCESS_TOKEN) {
              value = "*******";
            }
            LOG.debug("[" + field.toKey() + "=" + value + "]");
          }
        }
        return config;
      }
    } catch (IOException e) {
      // Failures from the JSON round trip or from closing the stream reach callers unchecked.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Get the base URL of this client configuration in a canonical form such that the base url has
   * following format :&lt;protocol&gt;://&lt;endpoint&gt; where the following is true: *
   * protocol=http:// or protocol=https:// * the url has no trailing '/'
   *
   * @return the cleaned base URL
   */
  public String getCleanedBaseUrl() {
    String baseUrl = getBaseUrl();
    // set default protocol to https
    if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
      baseUrl = "https://" + baseUrl;
    }
    // clean trailing '/' in base url
    if (baseUrl.length() > 0 && baseUrl.charAt(baseUrl.length() - 1) == '/') {
      baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
    }
    return baseUrl;
  }

  public abstract String getBaseUrl();
}
