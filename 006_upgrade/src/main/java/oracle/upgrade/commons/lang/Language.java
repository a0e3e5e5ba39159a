package oracle.upgrade.commons.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Message texts by key, with {0}, {1} ... replaced by the arguments. {@link #txt} is for the
 * console and {@link #entxt} for the log; only English texts are shipped, so both give the same.
 */
public final class Language {

    private static final Language INSTANCE = new Language();
    private final Properties texts = new Properties();

    private Language() {
        try (InputStream in = Language.class.getResourceAsStream("messages.properties")) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String txt(String key, Object... args) {
        return entxt(key, args);
    }

    public String entxt(String key, Object... args) {
        String text = texts.getProperty(key);
        if (text == null) {
            StringBuilder sb = new StringBuilder(key);
            for (Object a : args) {
                sb.append(' ').append(a);
            }
            return sb.toString();
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
