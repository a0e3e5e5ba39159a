package oracle.pgx.config;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oracle.pgx.vfs.VirtualFileManager;

/**
 * Reads graph configs from JSON text or files.
 */
public abstract class GraphConfigFactory {

  /**
   * @return a factory that reads configs of any format (strict: unknown keys are errors)
   */
  public static GraphConfigFactory forAnyFormat() {
    return new AnyFormatGraphConfigFactory(true);
  }

  /**
   * Reads a config from its raw key/value map.
   *
   * @param raw the raw values
   * @param filepathBase the directory relative paths are resolved against, or null
   * @throws IllegalArgumentException if the values do not make a valid config
   */
  public abstract GraphConfig fromMap(Map<String, Object> raw, String filepathBase);

  /**
   * Reads a config from JSON text; relative paths stay relative.
   *
   * @throws IllegalArgumentException if the text is not a valid config
   */
  public GraphConfig fromJson(String json) {
    try {
      return fromMap(ConfigParser.parseRaw(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))), null);
    } catch (IOException e) {
      throw new IllegalArgumentException("graph config is not a JSON object: " + e.getMessage(), e);
    }
  }

  /**
   * Reads a config from a JSON file (a file path or a {@code res:/} classpath resource); relative paths in it are
   * resolved against the directory of the file.
   *
   * @throws UncheckedIOException if the file cannot be read
   * @throws IllegalArgumentException if the file is not a valid config
   */
  public GraphConfig fromPath(String path) {
    Map<String, Object> raw;
    try (InputStream is = VirtualFileManager.getInstance().getInputStream(path)) {
      raw = ConfigParser.parseRaw(is);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException("graph config " + path + " is not a JSON object: " + e.getMessage(), e);
    } catch (IOException e) {
      throw new UncheckedIOException("cannot read graph config " + path, e);
    }
    String parent = path.startsWith(VirtualFileManager.RESOURCE_PREFIX) ? null : new File(path).getParent();
    return fromMap(raw, parent);
  }
}
