package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.pgx.common.util.JsonUtil;

/**
 * Configuration of the client.
 */
public class ClientConfig extends AbstractClientConfig {

  /**
   * Builds a ClientConfig instance from the given input stream.
   *
   * @param is InputStream containing the json representation of the client config.
   * @param strict true if throw exceptions when invalid fields are in the input, false otherwise.
   * @param filepathBase if a relative path is given in the json, this path is prepended.
   * @return A ClientConfig object
   * @throws IOException if there is a problem parsing the json
   */
  public static ClientConfig parse(final InputStream is, boolean strict, String filepathBase)
      throws IOException {
    return parse(ConfigParser.parseRaw(is), strict, filepathBase);
  }

  /**
   * Builds a ClientConfig instance from the given raw representation.
   *
   * @param raw map containing the client config. Keys must be the {@link Field#toKey()} of the
   *        fields of the client config
   * @param strict true if throw exceptions when invalid fields are in the input, false otherwise.
   * @param filepathBase if a relative path is given in the json, this path is prepended.
   * @return A ClientConfig object
   */
  public static ClientConfig parse(final Map<String, Object> raw, boolean strict,
      String filepathBase) {
    // The parse result separates the values from the set of fields that fell back to their
    // defaults. That set drives isEmpty, hasDefaultValue and serialization.
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new ClientConfig(pr.getValues(), pr.getDefaults());
  }

  /**
   * Builds a ClientConfig instance from the given properties, picking the Client config keys from
   * them.
   *
   * @param props Properties containing the client config
   * @param strict true if throw exceptions when invalid fields are in the input, false otherwise.
   * @return A ClientConfig object
   */
  public static ClientConfig parse(final Properties props, boolean strict) {
    ParseResult<Field> pr = PropertiesConfigParser.parse(props, Field.values(), strict);
    return new ClientConfig(pr.getValues(), pr.getDefaults());
  }

  public static Field[] getConfigFields() {
    return Field.values();
  }

  public enum Field implements ConfigField {

    /**
     * Constructor arguments, in order: aliases, singleton-list aliases, type, required, default,
     * array, path, sensitive. No field here is required. Only ACCESS_TOKEN and PASSWORD are
     * sensitive. Only TRUSTSTORE and KEYSTORE
     * are paths. UPLOAD_BATCH_SIZE defaults to 64 * 1024 = 65536.
     */
    USERNAME(Collections.emptyList(), Collections.emptyList(), String.class, false, null, false,
        false, false), REMOTE_FUTURE_PENDING_RETRY_INTERVAL(Collections.emptyList(),
            Collections.emptyList(), Integer.class, false, 500, false, false,
            false), TRUSTSTORE(Collections.emptyList(), Collections.emptyList(), String.class, false,
                null, false, true, false), KEYSTORE(Collections.emptyList(),
                    Collections.emptyList(), String.class, false, null, false, true,
                    false), MAX_CLIENT_HTTP_CONNECTIONS(Collections.emptyList(),
                        Collections.emptyList(), Integer.class, false, 2, false, false,
                        false), TLS_VERSION(Collections.emptyList(), Collections.emptyList(),
                            String.class, false, "TLSv1.2", false, false, false), ACCESS_TOKEN(
                                Collections.emptyList(), Collections.emptyList(), String.class,
                                false, null, false, false, true), BASE_URL(Collections.emptyList(),
                                    Collections.emptyList(), String.class, false, null, false, false,
                                    false), PREFETCH_SIZE(Collections.emptyList(),
                                        Collections.emptyList(), Integer.class, false, 2048, false,
                                        false, false), CCTRACE_OUT(Collections.emptyList(),
                                            Collections.emptyList(), String.class, false, null,
                                            false, false, false), CCTRACE_PRINT_STACKTRACES(
                                                Collections.emptyList(), Collections.emptyList(),
                                                Boolean.class, false, false, false, false,
                                                false), ENABLE_CCTRACE(Collections.emptyList(),
                                                    Collections.emptyList(), Boolean.class, false,
                                                    false, false, false, false), REMOTE_FUTURE_TIMEOUT(
                                                        Collections.emptyList(),
                                                        Collections.emptyList(), Integer.class,
                                                        false, 300_000, false, false,
                                                        false), PASSWORD(Collections.emptyList(),
                                                            Collections.emptyList(), String.class,
                                                            false, null, false, false,
                                                            true), CLIENT_SERVER_INTERACTION_MODE(
                                                                Collections.emptyList(),
                                                                Collections.emptyList(),
                                                                InteractionMode.class, false,
                                                                InteractionMode.ASYNC_POLLING, false,
                                                                false, false), UPLOAD_BATCH_SIZE(
                                                                    Collections.emptyList(),
                                                                    Collections.emptyList(),
                                                                    Integer.class, false, 64 * 1024,
                                                                    false, false, false);

    private final List<String> aliases;
    private final List<String> singletonListAliases;
    private final Class<?> type;
    private final boolean required;
    private final Object defaultVal;
    private final boolean array;
    private final boolean path;
    private final boolean sensitive;

    Field(List<String> aliases, List<String> singletonListAliases, Class<?> type, boolean required,
        Object factoryDefaultVal, boolean array, boolean path, boolean sensitive) {
      this.aliases = aliases;
      this.singletonListAliases = singletonListAliases;
      this.type = type;
      this.required = required;
      // The effective default may differ from the factory value passed in. It is computed once,
      // when the enum is initialised, so later changes to its source are not seen by this field.
      this.defaultVal = AbstractConfig.getDefault("client.json", this, factoryDefaultVal);
      this.array = array;
      this.path = path;
      this.sensitive = sensitive;
    }

    public List<String> getKeyAliases() {
      return this.aliases;
    }

    public List<String> getSingletonListKeyAliases() {
      return this.singletonListAliases;
    }

    @Override
    public Class<?> getType() {
      return this.type;
    }

    public boolean isRequired() {
      return this.required;
    }

    public boolean isArray() {
      return this.array;
    }

    public boolean isPath() {
      return this.path;
    }

    public Object getDefaultVal() {
      return this.defaultVal;
    }

    @JsonValue
    public String toKey() {
      // The lower-cased constant name is the JSON and config key, for example
      // REMOTE_FUTURE_TIMEOUT becomes "remote_future_timeout". Renaming a constant changes the key
      // that existing configs must use.
      return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
      return toKey();
    }

    public boolean isSensitive() {
      return sensitive;
    }
  }

  private final Map<Field, Object> values;
  private final Set<Field> defaults;

  /**
   * The map is kept as given, not copied, and getValues hands out that same instance. Validation
   * runs on every construction path.
   */
  protected ClientConfig(final Map<Field, Object> values, final Set<Field> defaults) {
    this.values = values;
    this.defaults = defaults;
    this.validate();
  }

  public Map<Field, Object> getValues() {
    return this.values;
  }

  /**
   * True when every value came from a default, even if the defaults are non-null.
   */
  public boolean isEmpty() {
    return getValuesWithoutDefaults().isEmpty();
  }

  /**
   * Check if this field is default.
   */
  public boolean hasDefaultValue(final Field field) {
    return this.defaults.contains(field);
  }

  /**
   * Get the config values containing no default values.
   */
  @JsonValue
  public Map<Field, Object> getValuesWithoutDefaults() {
    Map<Field, Object> valuesWithoutDefaults = new HashMap<>(this.values);
    for (Field field : this.defaults) {
      valuesWithoutDefaults.remove(field);
    }
    return valuesWithoutDefaults;
  }

  @Override
  public String toString() {
    return toString(true);
  }

  /**
   * JSON string representation of ClientConfig, optionally ignoring sensitive data.
   * 
   * @param hideSensitiveData true when you want to obfuscate sensitive data
   * @return config
   */
  public String toString(boolean hideSensitiveData) {
    // The check runs before any masking, so it also blocks the hidden form.
    if (!canSerialize()) {
      throw new UnsupportedOperationException(
          "some objects part of this config cannot be serialized");
    }
    try {
      // Serializing this goes through getValuesWithoutDefaults, so both branches omit defaulted
      // values. The first branch also masks sensitive ones.
      final Object configValues = hideSensitiveData ? hiddenSensitiveData() : this;
      return JsonUtil.OBJECT_MAPPER.writeValueAsString(configValues);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private final Map<Field, Object> hiddenSensitiveData() {
    Map<Field, Object> hiddenValues = new HashMap<>(this.getValuesWithoutDefaults());
    // The loop walks all values, defaults included. A sensitive field still at its default is
    // therefore added, masked, even though the unmasked form omits it.
    for (Field f : values.keySet()) {
      if (f.isSensitive()) {
        hiddenValues.put(f, "*******");
      }
    }
    return hiddenValues;
  }

  // Getters for all config values

  public String getUsername() {
    // Getters return null for fields with no value and no default, such as USERNAME or BASE_URL.
    // Boxed results must be null-checked before unboxing.
    return (String) this.values.get(Field.USERNAME);
  }

  public Integer getRemoteFuturePendingRetryInterval() {
    return (Integer) this.values.get(Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL);
  }

  public String getTruststore() {
    return (String) this.values.get(Field.TRUSTSTORE);
  }

  public String getKeystore() {
    return (String) this.values.get(Field.KEYSTORE);
  }

  public Integer getMaxClientHttpConnections() {
    return (Integer) this.values.get(Field.MAX_CLIENT_HTTP_CONNECTIONS);
  }

  public String getTlsVersion() {
    return (String) this.values.get(Field.TLS_VERSION);
  }

  public String getAccessToken() {
    return (String) this.values.get(Field.ACCESS_TOKEN);
  }

  /**
   * base URL without the endpoint like /api/v2/ etc "https://localhost:30081"
   */
  @Override
  public String getBaseUrl() {
    return (String) this.values.get(Field.BASE_URL);
  }

  public Integer getPrefetchSize() {
    return (Integer) this.values.get(Field.PREFETCH_SIZE);
  }

  public String getCctraceOut() {
    return (String) this.values.get(Field.CCTRACE_OUT);
  }

  public Boolean isCctracePrintStacktraces() {
    return (Boolean) this.values.get(Field.CCTRACE_PRINT_STACKTRACES);
  }

  public Boolean isEnableCctrace() {
    return (Boolean) this.values.get(Field.ENABLE_CCTRACE);
  }

  public Integer getRemoteFutureTimeout() {
    return (Integer) this.values.get(Field.REMOTE_FUTURE_TIMEOUT);
  }

  public String getPassword() {
    return (String) this.values.get(Field.PASSWORD);
  }

  public InteractionMode getClientServerInteractionMode() {
    return (InteractionMode) this.values.get(Field.CLIENT_SERVER_INTERACTION_MODE);
  }

  public Integer getUploadBatchSize() {
    return (Integer) this.values.get(Field.UPLOAD_BATCH_SIZE);
  }

}
