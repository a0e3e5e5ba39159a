package oracle.pgx.client;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.TemporalTypeUtils;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers that page PGQL result sets from the server and decode their JSON rows into Java objects.
 */
public class RemoteIteratorUtils {
    private static final Logger LOG = LoggerFactory.getLogger(RemoteIteratorUtils.class);

    /**
     * Fetch more results from the server.
     *
     * @param httpExecutor HTTP executor which is used to send the request to the server
     * @param requestUrl the url that points to the original result set on the server
     * @param start start offset into the result
     * @param prefetchSize number of elements to fetch
     * @return String containing the result
     * @throws ProxyException if request to server throws an exception
     */
    protected static String prefetch(Executor httpExecutor, String requestUrl, long start, long prefetchSize)
            throws ProxyException {
        try {
            // Paging is expressed only through query parameters. For example, start 200 and
            // prefetchSize 100 append start=200&size=100 to the result set URL, after any query
            // the URL already has.
            URI uri = new URIBuilder(new URI(requestUrl))
                    .addParameter("start",
                            String.valueOf(start))
                    .addParameter("size",
                            String.valueOf(prefetchSize))
                    .build();
            Request r = Request.Get(uri);
            // The guard skips building the request string when debug logging is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Requesting {}", r.toString());
            }
            return RemoteUtils.getResponseContent(httpExecutor.execute(r));
        } catch (URISyntaxException | IOException | RemoteUtils.RequestPendingException | NotFoundException e) {
            throw new ProxyException("Fetching more results from remote failed", e);
        } catch (ExecutionException e) {
            throw new ProxyException(e.getCause());
        }
    }

    /**
     * Parses a string representation of a JSON array to a collection of objects.
     *
     * @param jsonString string representation of JSON array to be parsed
     * @param bufferSize initial capacity of the collection of parsed rows
     * @param elements list of PgqlResultElements describing the blueprint of a single row of results
     * @return collection of objects which have been parsed from jsonString
     * @throws IOException exception is thrown upon decoding error
     */
    protected static Collection<List<Object>> parseResults(String jsonString, int bufferSize, List<PgqlResultElement>
            elements) throws IOException {
        JsonNode node = JsonUtil.OBJECT_MAPPER.readTree(jsonString);
        JsonNode root = node.get("items");
        // The page must be an object whose "items" field is an array of rows. Any other shape is
        // rejected as a decoding error.
        if (!root.isArray()) {
            throw new JsonParseException(ErrorMessages.getMessage("UNEXPECTED_TYPE", "list",
                    "object"), JsonLocation.NA);
        }
        return parseRows(root.elements(), bufferSize, elements);
    }

    /**
     * Parses a row of objects from the given JsonNodes. It is verified that the jsonRow elements have a collection
     * type.
     *
     * @param rowIt iterator of rows to be parsed
     * @param bufferSize int to indicate the initial capacity of the collection to be constructed
     * @param elements list of PgqlResultElements describing the blueprint of a single row of results
     * @return collection of lists of objects which have been parsed from rowIt
     * @throws JsonParseException exception upon decoding error
     */
    private static Collection<List<Object>> parseRows(Iterator<JsonNode> rowIt, int bufferSize,
                                                      List<PgqlResultElement> elements) throws JsonParseException {
        // bufferSize only presizes the list. It does not limit how many rows are read.
        List<List<Object>> rows = new ArrayList<>(bufferSize);
        while (rowIt.hasNext()) {
            JsonNode row = rowIt.next();
            if (!row.isArray()) {
                throw new JsonParseException(ErrorMessages.getMessage("UNEXPECTED_TYPE", "list",
                        "object"), JsonLocation.NA);
            }
            rows.add(parseRow(row.elements(), elements));
        }
        return rows;
    }

    /**
     * Parses jsonRow as a list of objects.  It is verified that the size of the list is not larger than the size of
     * the given <code>elements</code>
     *
     * @param colIt collection of column elements to be parsed
     * @param elements describes the type of each column
     * @return list of objects which have been parsed from colIt
     * @throws JsonParseException if unexpected size of columns
     */
    private static List<Object> parseRow(Iterator<JsonNode> colIt, List<PgqlResultElement> elements)
            throws JsonParseException {
        // A row may have fewer cells than elements, but not more. The check runs before the extra
        // cell is read, so with 3 elements a 4th cell fails with sizes 3 and 4.
        List<Object> cells = new ArrayList<>(elements.size());
        int colIdx = 0;
        while (colIt.hasNext()) {
            if (colIdx >= elements.size()) {
                throw new JsonParseException(ErrorMessages.getMessage("UNEXPECTED_COLLECTION_SIZE",
                        elements.size(), colIdx + 1), JsonLocation.NA);
            }
            JsonNode cell = colIt.next();
            cells.add(parseCell(cell, colIdx, elements));
            colIdx++;
        }
        return cells;
    }

    private static Object parseCell(JsonNode cell, int colIdx, List<PgqlResultElement> elements) {
        PgqlResultElement element = elements.get(colIdx);
        PgqlResultElement.Type type = element.getElementType();
        // The null check comes before any type dispatch, so a JSON null gives a Java null for
        // every column type, including lists.
        if (cell instanceof NullNode) {
            return null;
        }

        IdType idType = element.getVertexEdgeIdType();

        if (type == PgqlResultElement.Type.LIST) {
            // Each list item is decoded with the collection element type. A null item becomes a
            // null entry, not an error.
            List<Object> list = new ArrayList<>();
            for (JsonNode elem : cell) {
                list.add(parsePrimitiveCell(elem, element.getCollectionElementType(), idType));
            }
            return list;
        } else {
            return parsePrimitiveCell(cell, type, idType);
        }
    }


    /**
     * @param jsonValue value to be parsed
     * @param type points to the correct parsing method
     * @param idType optional ID type necessary for parsing due to potential String/int/long ID type
     * @return result which will be a primitive element of the PGQL result set and cast into its specific type
     */
    private static Object parsePrimitiveCell(JsonNode jsonValue, PgqlResultElement.Type type, IdType idType) {
        if (jsonValue instanceof NullNode) {
            return null;
        }

        switch (type) {
            case VERTEX:
            case EDGE:
                return parseVertexEdge(jsonValue, idType);
            // Dates, times and timestamps are returned as their raw int or long values and are not
            // converted to temporal objects here.
            case INTEGER:
            case DATE:
            case TIME:
                return jsonValue.asInt();
            case LONG:
            case TIMESTAMP:
                return jsonValue.asLong();
            case DOUBLE:
                return jsonValue.asDouble();
            case STRING:
            case EDGE_LABEL:
                return jsonValue.asText();
            case FLOAT:
                // Read as a double and then narrowed, so values beyond float range become
                // infinity.
                return (float) jsonValue.asDouble();
            case BOOLEAN:
                return jsonValue.asBoolean();
            case VERTEX_LABELS:
                // The labels arrive as a JSON array and are collected into a set, so duplicate
                // labels collapse into one.
                Set<String> result = new HashSet<>();
                for (JsonNode elem : jsonValue) {
                    result.add(elem.textValue());
                }
                return result;
            case TIME_WITH_TIMEZONE:
                // Time and timestamp values with a timezone arrive as objects holding two fields,
                // the local part and the offset part. findValue also searches nested objects.
                int timePart = jsonValue.findValue("TIME_PART_OF_TIME_WITH_TZ").asInt();
                int offsetPartOfTimeWithTz = jsonValue.findValue("TZ_PART_OF_TIME_WITH_TZ").asInt();
                return TemporalTypeUtils.parseTimeWithTimezone(timePart, offsetPartOfTimeWithTz);
            case TIMESTAMP_WITH_TIMEZONE:
                long timestampPart = jsonValue.findValue("TIMESTAMP_PART_OF_TS_WITH_TZ").asLong();
                int offsetPartFromTsWithTz = jsonValue.findValue("TZ_PART_OF_TS_WITH_TZ").asInt();
                return TemporalTypeUtils.parseTimestampWithTimezone(timestampPart, offsetPartFromTsWithTz);
            case POINT2D:
                return new Point2D(jsonValue.findValue("x").asDouble(), jsonValue.findValue("y").asDouble());
            default:
                throw new UnsupportedOperationException(ErrorMessages.getMessage("UNSUPPORTED_PGQL_RESULT_TYPE",
                        jsonValue.elements().next()));
        }
    }

    /**
     * IDs are decoded by the declared ID type, not by the JSON node's own type. With Jackson, a
     * non-numeric node yields 0 for INTEGER and LONG, and a non-text node yields null for STRING.
     */
    private static Object parseVertexEdge(JsonNode jsonValue, IdType type) {
        switch (type) {
            case INTEGER:
                return jsonValue.intValue();
            case LONG:
                return jsonValue.longValue();
            case STRING:
                return jsonValue.textValue();
            default:
                throw new UnsupportedOperationException("unknown ID type: " + type);
        }
    }
}
