package oracle.pgx.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens files by path. A path starting with {@value #RESOURCE_PREFIX} names a classpath resource (e.g.
 * {@code res:/pgx.conf}); any other path is a local file path.
 */
public final class VirtualFileManager {

  /**
   * Prefix of classpath resource paths.
   */
  public static final String RESOURCE_PREFIX = "res:/";

  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  private VirtualFileManager() {
  }

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  /**
   * Opens the file or resource at the given path for reading.
   *
   * @throws FileNotFoundException if there is no such file or resource
   * @throws IOException if the file cannot be opened
   */
  public InputStream getInputStream(String path) throws IOException {
    if (isResource(path)) {
      InputStream is = classLoader().getResourceAsStream(resourceName(path));
      if (is == null) {
        throw new FileNotFoundException("no classpath resource " + path);
      }
      return is;
    }
    return new FileInputStream(path);
  }

  /**
   * Resolves a path to a file; for a classpath resource, {@link File#exists()} tells whether the resource exists
   * (also inside a jar).
   */
  public File resolve(String path) {
    if (isResource(path)) {
      return new ResourceFile(path, classLoader().getResource(resourceName(path)));
    }
    return new File(path);
  }

  private static boolean isResource(String path) {
    return path.startsWith(RESOURCE_PREFIX);
  }

  private static String resourceName(String path) {
    String name = path.substring(RESOURCE_PREFIX.length());
    while (name.startsWith("/")) {
      name = name.substring(1);
    }
    return name;
  }

  private static ClassLoader classLoader() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : VirtualFileManager.class.getClassLoader();
  }

  /**
   * A classpath resource seen as a file.
   */
  private static final class ResourceFile extends File {

    private static final long serialVersionUID = 1L;

    private final transient URL url;

    ResourceFile(String path, URL url) {
      super(path);
      this.url = url;
    }

    @Override
    public boolean exists() {
      return url != null;
    }
  }
}
