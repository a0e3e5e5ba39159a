package oracle.upgrade.autoupgrade.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Reads a configuration file of {@code prefix.key=value} lines; lines starting with # are comments.
 */
public final class FileParser {

    private final List<String> lines;

    private FileParser(List<String> lines) {
        this.lines = lines;
    }

    public static FileParser newInstance(String path) throws IOException {
        if (path == null) {
            throw new IOException("no configuration file");
        }
        return new FileParser(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
    }

    public List<String> getLines() {
        return lines;
    }

    /** Value of {@code prefix.name}, trimmed (the last line wins), or null when absent. */
    public String getPropertyValue(String prefix, String name) {
        String value = null;
        for (String line : lines) {
            String l = line.trim();
            if (l.startsWith("#")) {
                continue;
            }
            int eq = l.indexOf('=');
            if (eq < 0) {
                continue;
            }
            if (l.substring(0, eq).trim().equalsIgnoreCase(prefix + "." + name)) {
                value = l.substring(eq + 1).trim();
            }
        }
        return value;
    }
}
