/*
 * Pages through node ids from a remote endpoint; AbstractRemoteIterator does the fetching and
 * calls parseResults on each JSON page, which returns that page's ids as objects of the IdType's
 * class.
 */
package oracle.pgx.client;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.util.JsonUtil;

import org.apache.http.client.fluent.Executor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RemoteNodeIterator extends AbstractRemoteIterator<Object> {
  private static final Logger LOG = LoggerFactory.getLogger(RemoteNodeIterator.class);
  private final IdType idType;

  /**
   * Constructor.
   *
   * @param httpExecutor HTTP executor
   * @param requestUrl URL to request
   * @param prefetchSize fetch size
   * @param idType type of the returned id
   */
  public RemoteNodeIterator(Executor httpExecutor, String requestUrl, int prefetchSize, IdType idType) {
    super(httpExecutor, requestUrl, prefetchSize);
    this.idType = idType;
  }

  @Override
  protected Collection<Object> parseResults(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    if (idType != null) {
      // Jackson collection type ArrayList of the IdType's class, so each item is bound to that
      // class instead of a default JSON mapping.
      JavaType collectionClass =
          JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, idType.getTypeClass());

      JsonNode node = JsonUtil.readTree(jsonString);
      // Only the "items" array of the page object is read; other fields of the response are not
      // used here.
      JsonParser items = JsonUtil.getValues(node, "items");
      ArrayList<Object> fetchedValues = (ArrayList<Object>) JsonUtil.OBJECT_MAPPER.readValue(items, collectionClass);
      return fetchedValues;
    } else {
      // With no IdType the page body is not parsed at all and an empty page is returned.
      LOG.warn("idType is null, I assume this means there was no entries in the List. Returning empty List.");
      return Collections.emptyList();
    }
  }
}
