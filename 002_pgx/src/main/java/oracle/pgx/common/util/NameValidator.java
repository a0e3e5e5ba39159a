package oracle.pgx.common.util;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * Checks names and paths given by users.
 */
public final class NameValidator {

  private NameValidator() {
  }

  /**
   * @throws IllegalArgumentException if the path is null, empty or not a valid path on this system
   */
  public static void validateDirectoryPath(String path) {
    if (path == null || path.trim().isEmpty()) {
      throw new IllegalArgumentException("the directory path is empty");
    }
    try {
      Paths.get(path);
    } catch (InvalidPathException e) {
      throw new IllegalArgumentException("invalid directory path: " + path, e);
    }
  }
}
