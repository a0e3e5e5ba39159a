package oracle.olap.awm.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Texts of the modeler, from the resource bundle oracle.olap.awm.util.Resources.
 */
public class ResourceUtils {
    private static final String BUNDLE = "oracle.olap.awm.util.Resources";

    /*
     * Returns the text for the key, or the key itself when the bundle has no such text.
     */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
