/*
 * Turns PGQL result sets, entity-value iterables and key-value map iterables returned by the pgx
 * shell into Zeppelin %table text, and passes any other result through unchanged.
 * intercept(Object, int) dispatches on the runtime type. Each typed overload streams the rows,
 * truncates them at maxNumResults, renders every cell through toStringValue, and joins cells with
 * tabs and rows with newlines. toTable then prefixes the header line with the %table marker.
 */
package oracle.pgx.zeppelin;

import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import oracle.pgx.api.EntryIterable;
import oracle.pgx.api.MapIterable;
import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxEntity;
import oracle.pgx.shell.ResultInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Zeppelin %table magic command converts textual data into a table.
 */
public class TableResultInterceptor implements ResultInterceptor {

  private static final Logger LOG = LoggerFactory.getLogger(TableResultInterceptor.class);
  /**
   * Tabs separate columns and newlines separate rows in %table output, which is why toStringValue
   * escapes both characters inside cell values.
   */
  private static final Collector<CharSequence, ?, String> TAB_COLLECTOR =
        Collectors.joining("\t");
  private static final Collector<CharSequence, ?, String> NEW_LINE_COLLECTOR =
      Collectors.joining("\n");

  private final int maxNumResults;

  /**
   * @param maxNumResults Number of table rows to display before truncating; zero or below shows
   *        all rows, as the shell's max_output_lines does for other results
   */
  public TableResultInterceptor(int maxNumResults) {
    // Non-positive limits become Integer.MAX_VALUE so the limit calls keep every row; e.g. 0 and
    // -5 both show all rows, while 50 shows at most 50.
    this.maxNumResults = maxNumResults > 0 ? maxNumResults : Integer.MAX_VALUE;
  }

  @Override
  public Object intercept(Object result, int maxWidth) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("intercepting result {} (type: {})", result,
          (result == null) ? "null" : result.getClass().getName());
    }

    if (result instanceof PgqlResultSet) {
      return intercept((PgqlResultSet) result, maxWidth);
    }

    if (result instanceof EntryIterable || result instanceof MapIterable) {
      // This check applies only to the two-column results. PGQL result sets instead use maxWidth
      // as a column cap.
      if (maxWidth < 2) {
        throw new IllegalArgumentException("maxWidth must be 2 or higher. Given " + maxWidth);
      }
      if (result instanceof EntryIterable) {
        return intercept((EntryIterable) result);
      } else if (result instanceof MapIterable) {
        return intercept((MapIterable) result);
      }
    }

    // other results are returned unchanged
    return result;
  }

  protected String intercept(PgqlResultSet rs, int maxWidth) {
    // Columns beyond maxWidth are dropped from both header and rows; e.g. 5 result elements with
    // maxWidth 3 give width 3, so only the first three variables and cells 0 to 2 of each row are
    // shown.
    final int width = Math.min(maxWidth, rs.getPgqlResultElements().size());
    final String header =
        rs.getPgqlResultElements().stream()
        .limit(width)
        .map(PgqlResultElement::getVarName)
        .collect(TAB_COLLECTOR);

    // Rows are pulled lazily from the result iterator, so limit stops reading after maxNumResults
    // rows.
    final String body =
        StreamSupport.stream(rs.getResults().spliterator(), false)
        .limit(maxNumResults)
        .map(row ->
            IntStream.range(0, width)
            .mapToObj(index -> toStringValue(row.get(index)))
            .collect(TAB_COLLECTOR))
        .collect(NEW_LINE_COLLECTOR);

    return toTable(header, body);
  }

  protected String intercept(EntryIterable<?, ?, ?> entryIterable) {
    final String body = StreamSupport.stream(entryIterable.spliterator(), false)
        .limit(maxNumResults)
        .map(entry ->  ((PgxEntity) entry.getKey()).getId() + "\t" +
            toStringValue(entry.getValue()))
        .collect(NEW_LINE_COLLECTOR);

    return toTable("ID\tvalue", body);
  }

  protected String intercept(MapIterable<?, ?> mapIterable) {
    final String body = StreamSupport.stream(mapIterable.spliterator(), false)
        .limit(maxNumResults)
        .map((entry) ->  toStringValue(entry.getKey()) + "\t" + toStringValue(entry.getValue()))
        .collect(NEW_LINE_COLLECTOR);

    return toTable("Key\tValue", body);
  }

  private static String toStringValue(Object value) {
    // Null cells render as the text NULL rather than as an empty cell.
    if (value == null) {
      return "NULL";
    }
    String str = value.toString();
    // Both arguments are regexes: the pattern matches a real newline and the replacement emits a
    // backslash followed by n, so a value spanning two lines stays in one row.
    str = str.replaceAll("\\n", "\\\\n"); // replace literal newline with escaped newline
    str = str.replaceAll("\\t", "\\\\t"); // replace literal tab with escaped tab
    return str;
  }

  private static String toTable(String header, String body) {
    // Header and body are joined by a single newline; with an empty body the table holds only its
    // header line.
    return "%table " + header + "\n" + body;
  }
}
