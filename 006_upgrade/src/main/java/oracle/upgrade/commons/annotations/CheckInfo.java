/*
 * Metadata on check classes, retained at run time so it can be read by reflection; it applies to
 * types only.
 */
package oracle.upgrade.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a database check class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckInfo {
    String contact();

    boolean fixable();

    String lastModified();
}
