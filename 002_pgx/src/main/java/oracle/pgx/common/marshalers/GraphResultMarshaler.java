/*
 * Converts Graph results to and from JSON. Homogeneous graphs are wrapped in a HomogeneousGraph on
 * the wire, and heterogeneous ones are written as they are.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.api.internal.Graph;
import oracle.pgx.api.internal.HomogeneousGraph;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for Graph
 */
public class GraphResultMarshaler implements Marshaler<Graph> {


    @Override
    public Graph unmarshal(String jsonString)
        throws JsonParseException, JsonMappingException, IOException {

        Graph response = JsonUtil.OBJECT_MAPPER.readValue(jsonString, Graph.class);
        // A JSON null input reads as null and is returned without further parsing.
        if (response == null) {
            return null;
        }

        // The first parse only decides the shape. A homogeneous graph is parsed a second time from
        // the same string as its HomogeneousGraph wrapper, and getResult yields the Graph inside.
        if (!response.isHeterogeneous()) {
            HomogeneousGraph simpleGraph = JsonUtil.OBJECT_MAPPER.readValue(jsonString, HomogeneousGraph.class);
            response = simpleGraph.getResult();
        }
        return response;
    }

    @Override
    public String marshal(Graph object)
        throws JsonGenerationException, JsonMappingException, IOException {

        // The null check comes first, so a null graph never reaches isHeterogeneous.
        if (object != null && !object.isHeterogeneous()) {
            // homogeneous graphs are written wrapped in a HomogeneousGraph
            HomogeneousGraph wrappingHomogeneousGraph = new HomogeneousGraph(object);
            return JsonUtil.OBJECT_MAPPER.writeValueAsString(wrappingHomogeneousGraph);
        } else {
            // Null and heterogeneous graphs are written directly, so unmarshal reads them with the
            // first parse alone.
            return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
        }
    }
}
