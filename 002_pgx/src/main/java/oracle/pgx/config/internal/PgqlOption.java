package oracle.pgx.config.internal;

import java.util.ArrayList;
import java.util.List;

import oracle.pgx.config.PatternMatchingSemantic;

/**
 * An option of a PGQL query.
 */
public abstract class PgqlOption {

  /**
   * Adds the client defaults for the option kinds the given list does not hold: strict schema mode. The pattern
   * matching semantic is left to the request (homomorphism when unset).
   *
   * @param options the options of the query, or null
   * @return a new list: the given options followed by the defaults
   */
  public static List<PgqlOption> getClientPgqlOptionsWithDefaults(List<PgqlOption> options) {
    List<PgqlOption> result = new ArrayList<>();
    if (options != null) {
      result.addAll(options);
    }
    if (result.stream().noneMatch(PgqlSchemaStrictnessOption.class::isInstance)) {
      result.add(new PgqlSchemaStrictnessOption(true));
    }
    return result;
  }

  /**
   * The pattern matching semantic of a query.
   */
  public static class PgqlPatternMatchingSemanticOption extends PgqlOption {

    private final PatternMatchingSemantic patternMatchingSemantic;

    public PgqlPatternMatchingSemanticOption(PatternMatchingSemantic patternMatchingSemantic) {
      this.patternMatchingSemantic = patternMatchingSemantic;
    }

    public PatternMatchingSemantic getPatternMatchingSemantic() {
      return patternMatchingSemantic;
    }

    @Override
    public String toString() {
      return "semantic=" + patternMatchingSemantic;
    }
  }

  /**
   * Whether a query may only name properties and labels the graph has (strict) or not.
   */
  public static class PgqlSchemaStrictnessOption extends PgqlOption {

    private final boolean strictSchemaMode;

    public PgqlSchemaStrictnessOption(boolean strictSchemaMode) {
      this.strictSchemaMode = strictSchemaMode;
    }

    public boolean isStrictSchemaMode() {
      return strictSchemaMode;
    }

    @Override
    public String toString() {
      return "strictSchemaMode=" + strictSchemaMode;
    }
  }
}
