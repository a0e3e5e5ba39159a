/*
 * Holds a graph's description for JSON: name, metadata, transient flag, age and maps of vertex and
 * edge tables keyed by table name. A graph with no more than one table of each kind counts as
 * single-table, and its main tables are the ones stored under "V" and "E". Most property and label
 * accessors act on those main tables and first call throwIfMultiTable, which rejects graphs with
 * several tables of either kind. getVertexProperty and getEdgeProperty instead look across all
 * tables and return a property only when every table holds it with one type.
 */
package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.pgx.api.GraphMetaData;
import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.PrettyPrint;
import oracle.pgx.config.LinkTemplate;

/**
 * Partial graph object for json representation of graph
 */
public class Graph extends Self {

    private String graphName;
    private Map<String, VertexTable> vertexTables;
    private Map<String, EdgeTable> edgeTables;

    private GraphMetaData metaData;

    @JsonProperty("transient")
    private boolean transientFlag = false;
    @JsonProperty("heterogeneous")
    private boolean heterogeneousFlag = false;

    private long ageMs;

    /**
     * Default constructor for JSON.
     */
    public Graph() {
        // Starts with empty mutable maps so addVertexTable and addEdgeTable work after JSON
        // construction.
        vertexTables = new HashMap<>();
        edgeTables = new HashMap<>();
    }

    /**
     * Constructor with metadata and graph name.
     *
     * @param graphName
     *     the name of the graph
     * @param metaData
     *     metadata object of the graph properties
     */
    public Graph(String graphName, GraphMetaData metaData, boolean transientFlag, URI baseUri) {
        // The empty maps are copied into HashMaps by the other constructor, so tables can still be
        // added.
        this(graphName, metaData, Collections.emptyMap(), Collections.emptyMap(), transientFlag, baseUri);
    }

    public Graph(String graphName, GraphMetaData metaData, Map<String, VertexTable> vertexTables,
        Map<String, EdgeTable> edgeTables, boolean transientFlag, URI baseUri) {
        this.graphName = graphName;
        this.metaData = metaData;
        this.transientFlag = transientFlag;
        // Copies the maps so the caller's later changes to them do not reach this graph; the table
        // objects themselves are shared.
        this.vertexTables = new HashMap<>(vertexTables);
        this.edgeTables = new HashMap<>(edgeTables);
        // Id and self link both come from graphName, which is set above.
        setId(graphName);
        injectLinks(baseUri);
    }

    public long getAgeMs() {
        return ageMs;
    }

    public void setAgeMs(long ageMs) {
        this.ageMs = ageMs;
    }

    public boolean isTransient() {
        return transientFlag;
    }

    public void setTransient(boolean isTransient) {
        this.transientFlag = isTransient;
    }

    public boolean isHeterogeneous() {
        // True for several tables of either kind, or for a single table not named "V" or "E".
        // Examples: vertex {V}, edge {E} gives false; vertex {person}, edge {E} gives true; empty
        // maps give false.
        return isMultiTable() || (vertexTables.size() == 1 && !vertexTables.containsKey("V"))
            || (edgeTables.size() == 1 && !edgeTables.containsKey("E"));
    }

    public final void throwIfMultiTable() {
        if (isMultiTable()) {
            throw new UnsupportedOperationException("UNSUPPORTED_OP_ON_MULTITABLE_GRAPH");
        }
    }

    public void setHeterogeneous(boolean heterogeneous) {
        this.heterogeneousFlag = heterogeneous;
    }

    public String getGraphName() {
        return this.graphName;
    }

    public void setGraphName(String graphName) {
        this.graphName = graphName;
    }

    public GraphMetaData getMetaData() {
        return this.metaData;
    }

    public void setMetaData(GraphMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        return PrettyPrint.prettify(this);
    }

    @Override
    public void injectLinks(URI baseURI) {
        Link selfLink = new Link(LinkRel.SELF, LinkTemplate.GRAPH_SELF.generateLink(baseURI, graphName));
        addLinks(selfLink);
    }

    @JsonIgnore
    private boolean isMultiTable() {
        // Counts only; a graph with no tables is not multi-table.
        return vertexTables.size() > 1 || edgeTables.size() > 1;
    }

    @JsonIgnore
    public VertexTable getMainVertexTable() {
        // Returns null when the only vertex table is under another key or there is none; the
        // delegating methods below then throw NullPointerException.
        throwIfMultiTable();
        return vertexTables.get("V");
    }

    @JsonIgnore
    public EdgeTable getMainEdgeTable() {
        throwIfMultiTable();
        // As for vertices, null when no table is stored under "E".
        return edgeTables.get("E");
    }

    public void addVertexTable(String name, VertexTable table) {
        this.vertexTables.put(name, table);
    }

    public Map<String, VertexTable> getVertexTables() {
        return vertexTables;
    }

    public void setVertexTables(Map<String, VertexTable> tables) {
        this.vertexTables = tables;
    }

    public void addEdgeTable(String name, EdgeTable table) {
        this.edgeTables.put(name, table);
    }

    public Map<String, EdgeTable> getEdgeTables() {
        return edgeTables;
    }

    public void setEdgeTables(Map<String, EdgeTable> tables) {
        this.edgeTables = tables;
    }

    @JsonIgnore
    public Set<String> getVertexPropertyNames() {
        throwIfMultiTable();
        return getMainVertexTable().getVertexPropertyNames();
    }

    @JsonIgnore
    public Map<String, Property> getVertexProperties() {
        throwIfMultiTable();
        return getMainVertexTable().getVertexProperties();
    }

    @JsonIgnore
    public void setVertexProperties(Map<String, Property> nodeProps) {
        throwIfMultiTable();
        getMainVertexTable().setVertexProperties(nodeProps);
    }

    @JsonIgnore
    public void addVertexProperty(String name, Property pr) {
        throwIfMultiTable();
        getMainVertexTable().addVertexProperty(name, pr);
    }

    @JsonIgnore
    public Property getVertexLabels() {
        throwIfMultiTable();
        return getMainVertexTable().getVertexLabels();
    }

    @JsonIgnore
    public void setVertexLabels(Property pr) {
        throwIfMultiTable();
        getMainVertexTable().setVertexLabels(pr);
    }

    @JsonIgnore
    public Set<String> getEdgePropertyNames() {
        throwIfMultiTable();
        return getMainEdgeTable().getEdgePropertyNames();
    }

    @JsonIgnore
    public Map<String, Property> getEdgeProperties() {
        throwIfMultiTable();
        return getMainEdgeTable().getEdgeProperties();
    }

    @JsonIgnore
    public Property getEdgeProperty(String propertyName) {
        Map<String, EdgeTable> edgeTables = getEdgeTables();
        return getProperty(propertyName, edgeTables);
    }

    @JsonIgnore
    public Property getVertexProperty(String propertyName) {
        // Unlike the main-table accessors, this works on multi-table graphs.
        return getProperty(propertyName, getVertexTables());
    }

    private Property getProperty(String propertyName, Map<String, ? extends EntityTable> tables) {
        // No tables means no property.
        if (tables.size() == 0) {
            return null;
        }
        // The first table in iteration order gives the reference type; HashMap order is not
        // specified, so which table's Property is returned may vary, but its type is checked
        // against all. Example: tables A and B both holding "weight" of one type return one of
        // them; if B lacks it the result is null; if B holds it with another type,
        // IllegalStateException.
        Property firstProp = tables.values().iterator().next().getProperties().get(propertyName);
        if (firstProp == null) {
            return null;
        }
        PropertyType propType = firstProp.getType();
        for (EntityTable table : tables.values()) {
            Property prop = table.getProperties().get(propertyName);
            if (prop == null) {
                // A property missing from any one table yields null, even if the others have it.
                return null;
            }
            if (prop.getType() != propType) {
                throw new IllegalStateException(ErrorMessages.getMessage("INCOMPATIBLE_PROP_TYPES", propertyName));
            }
        }
        return firstProp;
    }

    @JsonIgnore
    public void setEdgeProperties(Map<String, Property> edgeProps) {
        throwIfMultiTable();
        // Replaces the main edge table's property map with the given one.
        getMainEdgeTable().setEdgeProperties(edgeProps);
    }

    @JsonIgnore
    public void addEdgeProperty(String name, Property pr) {
        throwIfMultiTable();
        getMainEdgeTable().addEdgeProperty(name, pr);
    }

    @JsonIgnore
    public Property getEdgeLabel() {
        throwIfMultiTable();
        return getMainEdgeTable().getEdgeLabel();
    }

    @JsonIgnore
    public void setEdgeLabel(Property pr) {
        throwIfMultiTable();
        // EntityTable asserts, with assertions on, that the property is null or of EDGE type.
        getMainEdgeTable().setEdgeLabel(pr);
    }
}
