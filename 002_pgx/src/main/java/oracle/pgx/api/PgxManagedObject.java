package oracle.pgx.api;

import java.util.Collection;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * There are certain PGX objects that must survive calls to {@link Destroyable#close()} a certain limit of scope but still remain forgettable.
 *
 */
public abstract class PgxManagedObject extends Destroyable {

  private static final Logger LOG = LoggerFactory.getLogger(Destroyable.class);

  /**
   * Accesses the name of the object
   *
   * @return
   *   the name of this object
   */
  public abstract String getName();

  /**
   * Two managed objects are equal only when they have the same runtime class and the same name. A
   * subclass instance never equals a parent-class instance that shares its name.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || obj.getClass() != getClass()) {
      return false;
    } else {
      PgxManagedObject other = (PgxManagedObject) obj;
      return getName().equals(other.getName());
    }
  }

  @Override
  public int hashCode() {
    // The class name is mixed in so two different managed types with the same name hash apart,
    // while equal objects still get equal hashes.
    String s = getClass().getName() + getName();
    return s.hashCode();
  }

  /**
   * Collects the names of the objects in a collection
   *
   * @param col
   *          a {@code Collection} of managed PGX objects
   * @return
   *   a {@code Collection} of managed PGX objects' names
   */
  protected static Collection<String> getNames(Collection<? extends PgxManagedObject> col) {
    // A null collection yields null, not an empty list.
    if (col == null) {
      return null;
    } else {
      return col.stream().map(PgxManagedObject::getName).collect(Collectors.toList());
    }
  }

  /**
   * Unwraps a PgxEntity to its ID if applicable, otherwise returns the object itself
   *
   * @param obj
   *    The object to unwrap, may be null
   */
  protected static Object unwrap(Object obj) {
    if (obj == null) {
      return null;
    } else if (PgxEntity.class.isAssignableFrom(obj.getClass())) {
      return ((PgxEntity) obj).getId();
    } else {
      return obj;
    }
  }
}
