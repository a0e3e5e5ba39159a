/*
 * Checks how configs are parsed from JSON and from Properties. It covers conversion to each
 * field's type, case-insensitive keys, refusal of wrong types, unknown keys in strict and
 * non-strict mode, resolution of path fields, masking of secrets when printed, and tracking of
 * explicit values. A last test checks execution environment fields directly.
 */
package oracle.pgx.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;

import org.junit.jupiter.api.Test;

class ConfigParsingTest {

  private static InputStream json(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Passes null as the base for relative paths.
   */
  private static ClientConfig client(String text, boolean strict) throws IOException {
    return ClientConfig.parse(json(text), strict, null);
  }

  @Test
  void valuesAreConvertedToTheFieldTypeIgnoringKeyCaseAndDefaultLocale() throws IOException {
    Locale locale = Locale.getDefault();
    Locale.setDefault(new Locale("tr", "TR"));
    ClientConfig config;
    try {
      // Two keys that differ only in case carry null and "64". The result is 64, converted from
      // the string. A lower-case enum name and a null username are also given.
      config = client("{\"prefetch_size\": null, \"PREFETCH_SIZE\": \"64\", \"client_server_interaction_mode\": \"blocking\", "
          + "\"username\": null}", true);
    } finally {
      // Restored in finally, so that other tests run under the original locale even if parsing
      // throws.
      Locale.setDefault(locale);
    }
    assertEquals(64, config.getPrefetchSize());
    assertEquals(InteractionMode.BLOCKING, config.getClientServerInteractionMode());
    // A username given as null still counts as the default value.
    assertTrue(config.hasDefaultValue(ClientConfig.Field.USERNAME));
  }

  @Test
  void valuesOfTheWrongTypeAreRejected() {
    // Parsing is non-strict here, so only the value checks apply. The error message must name the
    // field.
    IllegalArgumentException e =
        assertThrows(IllegalArgumentException.class, () -> client("{\"prefetch_size\": \"many\"}", false));
    assertTrue(e.getMessage().contains("prefetch_size"));
    // 1.5 has a fraction, and 3000000000 (next line) is beyond the int range, so both are refused
    // for the int field.
    assertThrows(IllegalArgumentException.class, () -> client("{\"prefetch_size\": 1.5}", false));
    assertThrows(IllegalArgumentException.class, () -> client("{\"prefetch_size\": 3000000000}", false));
    assertThrows(IllegalArgumentException.class, () -> client("{\"enable_cctrace\": \"maybe\"}", false));
    // A number is not accepted for a string field, and an unknown enum name is refused too (next
    // line).
    assertThrows(IllegalArgumentException.class, () -> client("{\"base_url\": 5}", false));
    assertThrows(IllegalArgumentException.class,
        () -> client("{\"client_server_interaction_mode\": \"sometimes\"}", false));
  }

  @Test
  void printingAConfigMasksThePasswordAndTheAccessToken() throws IOException {
    // The printed form must contain neither secret value.
    String printed = client("{\"password\": \"s3cret\", \"access_token\": \"t0ken\"}", true).toString();
    assertFalse(printed.contains("s3cret"));
    assertFalse(printed.contains("t0ken"));
  }

  @Test
  void unknownKeysFailOnlyInStrictMode() throws IOException {
    // In strict mode, a misspelled key is refused and named in the message.
    IllegalArgumentException e =
        assertThrows(IllegalArgumentException.class, () -> client("{\"prefetch_sise\": 5}", true));
    assertTrue(e.getMessage().contains("prefetch_sise"));
    // In non-strict mode, the same key is skipped, and prefetch_size keeps its default of 2048.
    assertEquals(2048, client("{\"prefetch_sise\": 5}", false).getPrefetchSize());
  }

  @Test
  void propertiesPickTheConfigKeysOnly() {
    Properties props = new Properties();
    props.setProperty("base_url", "http://localhost:7007");
    props.setProperty("prefetch_size", "7");
    // This key is not a config key. Parsing is strict, yet it is expected to be ignored rather
    // than refused.
    props.setProperty("java.home", "/elsewhere");
    ClientConfig config = ClientConfig.parse(props, true);
    assertEquals("http://localhost:7007", config.getBaseUrl());
    // The Properties string "7" is converted to the int field.
    assertEquals(7, config.getPrefetchSize());
  }

  @Test
  void pathFieldsResolveAgainstTheBase() throws IOException {
    // The base is a directory: the relative truststore path is joined to it, and the absolute
    // keystore path is kept as it is.
    ClientConfig config = ClientConfig.parse(json("{\"truststore\": \"certs/ts.jks\", \"keystore\": \"/abs/ks.jks\"}"),
        true, "/etc/pgx");
    assertEquals(new java.io.File("/etc/pgx", "certs/ts.jks").getPath(), config.getTruststore());
    assertEquals("/abs/ks.jks", config.getKeystore());
  }

  @Test
  void pgxConfigKeepsOnlyExplicitValues() throws IOException {
    // The lower-case enum name is accepted. Only keys set explicitly appear in
    // getValuesWithoutDefaults.
    PgxConfig config = PgxConfig.parse(json("{\"in_place_update_consistency_model\": \"allow_inconsistencies\"}"),
        true, null);
    assertEquals(UpdateConsistencyModel.ALLOW_INCONSISTENCIES,
        config.getValuesWithoutDefaults().get(PgxConfig.Field.IN_PLACE_UPDATE_CONSISTENCY_MODEL));
    // Empty JSON gives an empty map, so default values are never included.
    assertTrue(PgxConfig.parse(json("{}"), true, null).getValuesWithoutDefaults().isEmpty());
  }

  @Test
  void executionEnvironmentValuesAreCheckedByTypeAndValidator() {
    // WEIGHT accepts 3 and null and refuses 0, so it expects a positive number or null.
    ExecutionEnvironmentField.WEIGHT.verify(3);
    ExecutionEnvironmentField.WEIGHT.verify(null);
    assertThrows(IllegalArgumentException.class, () -> ExecutionEnvironmentField.WEIGHT.verify(0));
    // verify does not convert the string "4" to a number, unlike the config parsing above, which
    // converted "64".
    assertThrows(IllegalArgumentException.class, () -> ExecutionEnvironmentField.MAX_NUM_THREADS.verify("4"));
  }
}
