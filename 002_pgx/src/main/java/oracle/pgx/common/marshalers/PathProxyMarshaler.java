/*
 * Sends a path as a SerializedPathProxy envelope: cost, existence and length as plain fields,
 * nodes and edges as nested JSON strings, and the node id type needed to read the nodes back.
 * Unmarshal reads the envelope, decodes the two nested lists with element types built from that id
 * type, and assembles a RemotePathProxyImpl from the parts.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.pgx.api.internal.PathProxy;
import oracle.pgx.common.pojo.SerializedPathProxy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.RemotePathProxyImpl;

public class PathProxyMarshaler implements Marshaler<PathProxy> {

  @Override
  public PathProxy unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    SerializedPathProxy wrappedProxy = JsonUtil.OBJECT_MAPPER.readValue(jsonString,
        SerializedPathProxy.class);
    // The node element type comes from the envelope's nodeType, so ids come back as their sending
    // type rather than Jackson's default for untyped numbers, which yields Integer for small
    // values such as 5.
    JavaType nodeCollectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory()
        .constructCollectionType(ArrayList.class, wrappedProxy.nodeType.getTypeClass());
    // Edge ids are always read as the LONG id type, whatever nodeType says.
    JavaType edgeCollectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory()
        .constructCollectionType(ArrayList.class, IdType.LONG.getTypeClass());
    List<Object> nodes = JsonUtil.OBJECT_MAPPER.readValue(wrappedProxy.serializedNodes,
        nodeCollectionClass);
    List<Object> edges = JsonUtil.OBJECT_MAPPER.readValue(wrappedProxy.serializedEdges,
        edgeCollectionClass);
    PathProxy proxy = new RemotePathProxyImpl(wrappedProxy.exists, nodes, edges,
        wrappedProxy.edgeCosts, wrappedProxy.cost, wrappedProxy.pathLength);
    return proxy;
  }

  @Override
  public String marshal(PathProxy object)
      throws JsonGenerationException, JsonMappingException, IOException {
    SerializedPathProxy response = new SerializedPathProxy();
    response.cost = object.getCost();
    response.exists = object.exists();
    response.pathLength = object.getPathLength();

    List<Object> nodes = object.getNodes();
    IdType nodeType;
    // With no node to inspect, a null or empty list falls back to LONG; otherwise only the first
    // node's class is checked, so every node is read back with that one type.
    if (nodes == null || nodes.isEmpty()) {
      nodeType = IdType.LONG;
    } else {
      nodeType = IdType.getTypeFor(nodes.get(0).getClass());
    }
    response.nodeType = nodeType;

    // Nodes and edges are written as JSON strings inside the envelope, so they are encoded twice;
    // unmarshal undoes this with a second readValue on each string.
    response.serializedNodes = JsonUtil.OBJECT_MAPPER.writeValueAsString(nodes);
    response.serializedEdges = JsonUtil.OBJECT_MAPPER.writeValueAsString(object.getEdges());
    response.edgeCosts = object.getEdgeCosts();

    String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(response);

    return jsonString;
  }
}
