package oracle.pgx.api.internal;

import static oracle.pgx.common.util.ErrorMessages.getMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.pgx.common.types.ChangeType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ChangeTrackingMap;
import oracle.pgx.common.util.ConversionHelper;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.function.ConsumerWithException;
import oracle.pgx.config.OnAddExistingElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to store intermediate updates (added/removed/modified vertices/edges/properties/labels)
 */
public final class Changes<VID> {

  /**
   * The intent with which the changes were created. Depending on the intent used
   * certain checks and/or transformations may take place as the changes are assembled.
   */
  public enum ChangesIntent {
    /**
     * A completely new graph is constructed from the given changes. All vertices connected by edges are
     * implicitly added to the graph.
     */
    CREATE,

    /**
     * An existing graph version is extended with new and existing vertices:
     * <ul>
     * <li>Vertices must not be implicitly added</li>
     * <li>Only removed vertices are rejected as edge endpoints at this point</li>
     * </ul>
     */
    MODIFY
  }

  private static final Logger LOG = LoggerFactory.getLogger(Changes.class);

  private final IdType idType;
  private final ChangesIntent intent;

  private final ChangeTrackingMap<VID, VertexChanges> vertexChangesMap = new ChangeTrackingMap<>();
  private final ChangeTrackingMap<Long, EdgeChanges> edgeChangesMap = new ChangeTrackingMap<>();

  // property name to property type
  private final Map<String, PropertyType> vertexPropTypes = new HashMap<>();
  private final Map<String, PropertyType> edgePropTypes = new HashMap<>();

  private OnAddExistingElement addExistingVertexPolicy = OnAddExistingElement.IGNORE;
  private OnAddExistingElement addExistingEdgePolicy = OnAddExistingElement.IGNORE;

  private int implicitVertexId = 0;
  private long implicitEdgeId = 0;

  /**
   * Collects each property name's type from all non-null change entries. When entries disagree on
   * a key, the type from the later entry replaces the earlier one. A null property value counts as
   * STRING.
   */
  public static <T extends ElementChanges> Map<String, PropertyType> extractPropertyType(
      List<? extends ChangeTrackingMap.ChangeSetEntry<?, T>> changes) {
    return changes.stream()
        .map(ChangeTrackingMap.ChangeSetEntry::getValue) // may be null
        .filter(Objects::nonNull)
        .map(T::getPropertyUpdates)
        .map(Map::entrySet)
        .flatMap(Collection::stream)
        .collect(HashMap::new, Changes::getPropertyTypeAndAddEntry, HashMap::putAll);
  }

  /**
   * The previous mapping returned by put is discarded by the collector, so the last value seen
   * decides the key's type.
   */
  private static PropertyType getPropertyTypeAndAddEntry(HashMap<String, PropertyType> map, Map.Entry<String, Object> entry) {
    PropertyType propertyType = getPropertyType(entry.getValue());
    return map.put(entry.getKey(), propertyType);
  }

  /**
   * Null carries no class, so it is mapped to STRING. A later non-string value for the same key
   * then fails the consistency check.
   */
  private static PropertyType getPropertyType(Object value) {
    if (value == null) {
      LOG.info("value is NULL. Assuming property type string");
      return PropertyType.STRING;
    } else {
      return PropertyType.getTypeFor(value.getClass());
    }
  }

  /**
   * Extract the IdType from a list of vertex and edge changes. If vertex changes has at least one
   * provide key type, that is used. If it has no keys, e.g. because all vertices are added implicitly,
   * then the key type from an edge found is used.
   *
   * @param vertexChanges list of vertex changes
   * @param edgeChanges list of edge changes
   * @return IdType of provided key types, or null if none is found
   */
  public static IdType extractVertexIdType(List<? extends ChangeTrackingMap.ChangeSetEntry<?, VertexChanges>> vertexChanges,
                                           List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> edgeChanges) {
    // The key of any vertex entry decides the type, e.g. a Long key gives LONG. Edges are
    // consulted only when the vertex list is empty.
    return vertexChanges.stream()
        .map(ChangeTrackingMap.ChangeSetEntry::getKey)
        .findAny()
        .map(Object::getClass)
        .map(IdType::getTypeFor)
        .orElseGet(() -> getIdType(edgeChanges));
  }

  /**
   * Takes the first entry with at least one endpoint set, preferring the source id. Returns null
   * when no edge names an endpoint.
   */
  private static IdType getIdType(List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> edgeChanges) {
    return edgeChanges.stream()
        .map(ChangeTrackingMap.ChangeSetEntry::getValue)
        .filter(Objects::nonNull)
        .filter(ec -> ec.srcId != null || ec.dstId != null)
        .findAny()
        .map(ec -> ec.srcId != null ? ec.srcId : ec.dstId)
        .map(Object::getClass)
        .map(IdType::getTypeFor)
        .orElse(null);
  }

  public static void fixVertexChanges(List<? extends ChangeTrackingMap.ChangeSetEntry<?, VertexChanges>> changes,
                                      Map<String, PropertyType> expectedPropTypes, IdType expectedVertexIdType)
      throws IOException {
    ConsumerWithException<ChangeTrackingMap.ChangeSetEntry<?, VertexChanges>, IOException> additionalFixer = changeEntry -> {
      VertexChanges change = changeEntry.getValue();
      if (change == null) {
        return;
      }

      // possibly fix vertex id
      if (change.elementId != null && change.elementId.getClass() != expectedVertexIdType.getTypeClass()) {
        change.elementId = JsonUtil.reparseObject(change.elementId, expectedVertexIdType.getTypeClass());
      }
    };

    fixChanges(changes, expectedPropTypes, expectedVertexIdType, additionalFixer);
  }

  public static void fixEdgeChanges(List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> changes,
                                    Map<String, PropertyType> expectedPropTypes, IdType expectedVertexIdType)
      throws IOException {

    ConsumerWithException<ChangeTrackingMap.ChangeSetEntry<?, EdgeChanges>, IOException> additionalFixer = changeEntry -> {
      EdgeChanges change = changeEntry.getValue();
      if (change == null) {
        return;
      }

      // possibly fix src/dst ids
      if (change.srcId != null && change.srcId.getClass() != expectedVertexIdType.getTypeClass()) {
        change.srcId = JsonUtil.reparseObject(change.srcId, expectedVertexIdType.getTypeClass());
      }

      if (change.dstId != null && change.dstId.getClass() != expectedVertexIdType.getTypeClass()) {
        change.dstId = JsonUtil.reparseObject(change.dstId, expectedVertexIdType.getTypeClass());
      }
    };

    // Edge keys are always Long, whatever the vertex id type. The vertex id type only governs the
    // src/dst ids fixed above.
    fixChanges(changes, expectedPropTypes, IdType.LONG, additionalFixer);
  }

  private static <T extends ElementChanges> void fixChanges(
      List<? extends ChangeTrackingMap.ChangeSetEntry<?, T>> changes, Map<String, PropertyType> expectedPropertyTypes, IdType expectedIdType,
      ConsumerWithException<ChangeTrackingMap.ChangeSetEntry<?, T>, IOException> additionalFixes)
      throws IOException {
    // Per entry, the key is fixed first, then the additional fixes run, then the property values.
    // additionalFixes may be null.
    for (ChangeTrackingMap.ChangeSetEntry<?, T> change : changes) {
      change.fixKey(expectedIdType.getTypeClass());

      if (additionalFixes != null) {
        additionalFixes.acceptWithException(change);
      }

      T elementChange = change.getValue();
      if (elementChange != null) {
        elementChange.fixProperties(expectedPropertyTypes);
      }
    }
  }

  /**
   * Constructor
   *
   * @param idType original id type of the graph
   * @param intent what to make of this changes object
   */
  public Changes(IdType idType, ChangesIntent intent) {
    this.idType = idType;
    this.intent = intent;
  }

  /**
   * Handle exception for add/removed/removed and added vertices
   *
   * @param id vertex id to create the change
   * @return the exception representing the vertex collision
   */
  private RuntimeException createVertexCollisionException(VID id) {
    // Called only after canAdd, canModify or canRemove refused the id, so a tracked change type is
    // expected here. Any other type throws instead of being returned.
    ChangeType changeType = getVertexChangeType(id);
    switch (changeType) {
    case ADD:
      return new IllegalArgumentException(getMessage("CHANGES_VERTEX_HAS_ALREADY_BEEN_ADDED", id));
    case REMOVE:
      return new IllegalArgumentException(getMessage("CHANGES_VERTEX_HAS_ALREADY_BEEN_REMOVED", id));
    case MODIFY:
      return new IllegalArgumentException(getMessage("CHANGES_VERTEX_HAS_ALREADY_BEEN_MODIFIED", id));
    default:
      throw new IllegalArgumentException(changeType.toString());
    }
  }

  /**
   * Handle exception for add/removed/removed and added edges
   *
   * @param id edge id to create the change
   * @return the exception representing the edge collision
   */
  private RuntimeException createEdgeCollisionException(long id) {
    ChangeType changeType = getEdgeChangeType(id);
    switch (changeType) {
    case ADD:
      return new IllegalArgumentException(getMessage("CHANGES_EDGE_HAS_ALREADY_BEEN_ADDED", id));
    case REMOVE:
      return new IllegalArgumentException(getMessage("CHANGES_EDGE_HAS_ALREADY_BEEN_REMOVED", id));
    case MODIFY:
      return new IllegalArgumentException(getMessage("CHANGES_EDGE_HAS_ALREADY_BEEN_MODIFIED", id));
    default:
      throw new IllegalArgumentException(changeType.toString());
    }
  }

  /**
   * Null ids are rejected. Subclasses of the expected id class are accepted.
   */
  private void checkVertexIdType(VID vid) {
    if (vid == null) {
      throw new IllegalArgumentException(getMessage("NODE_KEY_NULL"));
    }
    Class<?> expectedTypeClass = idType.getTypeClass();
    Class<?> actualTypeClass = vid.getClass();
    if (!expectedTypeClass.isAssignableFrom(actualTypeClass)) {
      throw new IllegalArgumentException(getMessage("NODE_ID_UNEXPECTED_TYPE", expectedTypeClass, actualTypeClass));
    }
  }

  public OnAddExistingElement getAddExistingVertexPolicy() {
    return addExistingVertexPolicy;
  }

  public void setAddExistingVertexPolicy(OnAddExistingElement addExistingVertexPolicy) {
    this.addExistingVertexPolicy = addExistingVertexPolicy;
  }

  public OnAddExistingElement getAddExistingEdgePolicy() {
    return addExistingEdgePolicy;
  }

  public void setAddExistingEdgePolicy(OnAddExistingElement addExistingEdgePolicy) {
    this.addExistingEdgePolicy = addExistingEdgePolicy;
  }

  /**
   * Create a change for a vertex add
   *
   * @param id vertex id to be added
   */
  public void addVertex(VID id) {
    // The conversion runs before the type check, so the id is checked and stored in its converted
    // form.
    id = (VID) ConversionHelper.tryCastIntegerToLong(id, idType);
    checkVertexIdType(id);
    // If the id is already tracked, the add is not recorded and the add-existing policy decides
    // the outcome.
    if (vertexChangesMap.canAdd(id)) {
      VertexChanges changes = new VertexChanges(id);
      vertexChangesMap.trackAdd(id, changes);
    } else {
      handleAddExistingVertex(id);
    }
  }

  /**
   * Maps the implicit counter to the graph's id type, e.g. 3 becomes 3L, "3" or 3. Any other id
   * type throws.
   */
  private VID adjustVertexId(int vertexId) {
    switch (idType) {
    case LONG:
      return (VID) Long.valueOf(vertexId);
    case STRING:
      return (VID) String.valueOf(vertexId);
    case INTEGER:
      return (VID) Integer.valueOf(vertexId);
    default:
      throw new IllegalArgumentException(getMessage("UNSUPPORTED_NODE_KEY_TYPE", idType));
    }
  }

  /**
   * Returns the next available implicit vertex id from this changes object.
   * What exactly "implicit" means here is defined by the underlying method
   * which assembled this changes object (i.e., the method calling this).
   *
   * @return vertex id
   */
  public VID getImplicitVertexId() {
    // Post-increment: the first call yields 0 and the next yields 1. The int counter wraps to
    // negative values after Integer.MAX_VALUE.
    int vertexId = implicitVertexId;
    implicitVertexId++;
    return adjustVertexId(vertexId);
  }

  /**
   * Returns the next available implicit edge id from this changes object.
   *
   * @return edge id
   */
  public long getImplicitEdgeId() {
    long edgeId = implicitEdgeId;
    // Edge counter, independent of the vertex counter. It also starts at 0.
    implicitEdgeId += 1;
    return edgeId;
  }

  /**
   * WARN logs and then falls through to IGNORE. Both leave the already tracked change untouched.
   */
  private void handleAddExistingVertex(VID id) {
    switch (addExistingVertexPolicy) {
    case ERROR:
      throw createVertexCollisionException(id);
    case WARN:
      if (LOG.isWarnEnabled()) {
        LOG.warn(getMessage("VERTEX_ALREADY_DEFINED", id));
      }
      /* fall through */
    case IGNORE:
      // do nothing, just fall through
      return;
    default:
      throw new UnsupportedOperationException("Unsupported policy: " + addExistingVertexPolicy);
    }
  }

  /**
   * Add a vertex if it has not been added yet.
   *
   * @param vertexId vertex id
   */
  private void lazyAddVertex(VID vertexId) {
    // Adds only when nothing is tracked for the id. A removed vertex is not re-added, so the
    // existence check that follows rejects it.
    ChangeType vertexChangeType = getVertexChangeType(vertexId);
    if (vertexChangeType == null) {
      addVertex(vertexId);
    }
  }

  /**
   * Create a change for a vertex update, performs check for collisions
   *
   * @param id vertex id to be updated
   */
  public void updateVertex(VID id) {
    // Unlike addVertex, no Integer-to-Long conversion is applied before the type check.
    checkVertexIdType(id);
    if (!vertexChangesMap.canModify(id)) {
      throw createVertexCollisionException(id);
    }

    vertexChangesMap.trackModify(id, new VertexChanges(id));
  }

  /**
   * Create a change for an edge update, performs check for collisions
   *
   * @param id edge id to be updated
   */
  public void updateEdge(long id) {
    if (!edgeChangesMap.canModify(id)) {
      throw createEdgeCollisionException(id);
    }
    edgeChangesMap.trackModify(id, new EdgeChanges(id));
  }

  /**
   * CREATE requires the vertex to be tracked and not removed. MODIFY rejects only a tracked
   * removal, because an untracked id may exist in the graph or be defined later.
   */
  public final void assertVertexExists(VID vertexId) {
    // vertexChangesMap may contain originally added vertices that have been removed
    ChangeType vertexChangeType = getVertexChangeType(vertexId);
    switch (intent) {
    case CREATE:
      if (vertexChangeType == null || vertexChangeType == ChangeType.REMOVE) {
        throw new IllegalArgumentException(getMessage("VERTEX_DOESNT_EXIST_OR_IS_REMOVED", vertexId));
      }
      break;
    case MODIFY:
      // if there is no change in map yet, then the vertex either already exists in the current graph version
      // or there is an unresolved forward reference
      if (vertexChangeType != null && vertexChangeType == ChangeType.REMOVE) {
        // we only know that the vertex is not in the original graph
        // we do not know here whether it was added in the previous changes.apply()
        throw new IllegalArgumentException(getMessage("CHANGES_VERTEX_HAS_ALREADY_BEEN_REMOVED", vertexId));
      }
      break;
    default:
      throw new IllegalArgumentException(intent.toString());
    }

  }

  /**
   * Create and edge added change
   *
   * @param id edge id
   * @param srcId source vertex id
   * @param dstId destination vertex id
   */
  public void addEdge(long id, VID srcId, VID dstId) {
    srcId = (VID) ConversionHelper.tryCastIntegerToLong(srcId, getIdType());
    dstId = (VID) ConversionHelper.tryCastIntegerToLong(dstId, getIdType());
    checkVertexIdType(srcId);
    checkVertexIdType(dstId);

    // If the edge id is already tracked, the endpoints are neither added nor checked; only the
    // edge policy applies.
    if (edgeChangesMap.canAdd(id)) {
      // if the edge does not exist, just vertices may have been added
      if (intent == ChangesIntent.CREATE) {
        // Endpoints are added before the existence checks, so under CREATE those checks fail only
        // for removed endpoints.
        this.lazyAddVertex(srcId);
        this.lazyAddVertex(dstId);
      }
      assertVertexExists(srcId);
      assertVertexExists(dstId);

      EdgeChanges edgeChanges = new EdgeChanges(id, srcId, dstId);
      edgeChangesMap.trackAdd(id, edgeChanges);
    } else {
      handleAddExistingEdge(id);
    }
  }

  private void handleAddExistingEdge(long id) {
    switch (addExistingEdgePolicy) {
    case ERROR:
      throw createEdgeCollisionException(id);
    case WARN:
      if (LOG.isWarnEnabled()) {
        LOG.warn(getMessage("EDGE_ALREADY_EXISTS", id));
      }
      /* fall through */
    case IGNORE:
      // do nothing, just fall through
      return;
    default:
      throw new UnsupportedOperationException("Unsupported policy: " + addExistingEdgePolicy);
    }
  }

  /**
   * Add a property change for a vertex.
   *
   * @param id vertex id
   * @param key property key
   * @param value property value
   */
  public void setVertexProperty(VID id, String key, Object value) {
    // A BigDecimal is turned into a double before its type is recorded, so decimal literals such
    // as 1.5 register as the double type.
    value = convertGroovyInput(value);
    // The type check runs before the collision check, so a key's type stays recorded even when the
    // update is then refused.
    assertConsistentPropType(vertexPropTypes, key, value);

    if (!vertexChangesMap.canModify(id)) {
      throw createVertexCollisionException(id);
    }
    VertexChanges vertexChanges = vertexChangesMap.trackModify(id, new VertexChanges(id));
    vertexChanges.setPropertyValue(key, value);
  }

  private static Object convertGroovyInput(Object value) {
    if (value instanceof BigDecimal) {
      BigDecimal bigDecimal = (BigDecimal) value;
      return bigDecimal.doubleValue();
    }
    return value;
  }

  /**
   * The first value set for a key fixes that key's type. Every later value must map to the same
   * PropertyType.
   */
  private static void assertConsistentPropType(Map<String, PropertyType> propTypes, String key, Object value) {
    PropertyType propertyType = getPropertyType(value);

    if (propTypes.containsKey(key)) {
      PropertyType expectedPropertyType = propTypes.get(key);
      if (expectedPropertyType != propertyType) {
        throw new IllegalArgumentException(getMessage("PROPERTY_UNEXPECTED_TYPE", key, propertyType));
      }
    } else {
      propTypes.put(key, propertyType);
    }
  }

  /**
   * Add a property change for a edge.
   *
   * @param id edge id
   * @param key property key
   * @param value property value
   */
  public void setEdgeProperty(long id, String key, Object value) {
    value = convertGroovyInput(value);
    assertConsistentPropType(edgePropTypes, key, value);

    if (!edgeChangesMap.canModify(id)) {
      throw createEdgeCollisionException(id);
    }
    EdgeChanges edgeChanges = edgeChangesMap.trackModify(id);
    edgeChanges.setPropertyValue(key, value);
  }

  /**
   * Add a label change to a vertex
   *
   * @param id vertex id
   * @param label new label
   */
  public void addVertexLabel(VID id, String label) {
    if (!vertexChangesMap.canModify(id)) {
      throw createVertexCollisionException(id);
    }
    VertexChanges vertexChanges = vertexChangesMap.trackModify(id, new VertexChanges(id));
    vertexChanges.addLabel(label);
  }

  /**
   * Add a label removal to a vertex
   *
   * @param id vertex id
   * @param label new label
   */
  public void removeVertexLabel(VID id, String label) {
    if (!vertexChangesMap.canModify(id)) {
      throw createVertexCollisionException(id);
    }
    VertexChanges vertexChanges = vertexChangesMap.trackModify(id, new VertexChanges(id));
    vertexChanges.removeLabel(label);
  }

  /**
   * Add a label change to an edge
   *
   * @param id edge id
   * @param label new label
   */
  public void setEdgeLabel(long id, String label) {
    if (!edgeChangesMap.canModify(id)) {
      throw createEdgeCollisionException(id);
    }
    EdgeChanges edgeChanges = edgeChangesMap.trackModify(id);
    edgeChanges.setLabel(label);
  }

  /**
   * Returns whether a vertex has been added, modified or removed. Note that this
   * may return an outdated view. That is, a state that becomes outdated when calling
   * setVertexProperty for instance.
   *
   * @param id vertex id
   * @return the change type for id
   */
  public ChangeType getVertexChangeType(VID id) {
    return vertexChangesMap.getChangeType(id);
  }

  /**
   * Returns whether an edge has been added, modified or removed. Note that this
   * may return an outdated view. That is, a state that becomes outdated when calling
   * setEdgeProperty for instance.
   *
   * @param id edge id
   * @return the change type for id
   */
  public ChangeType getEdgeChangeType(long id) {
    return edgeChangesMap.getChangeType(id);
  }

  /**
   * @return list of vertex changes
   */
  public List<ChangeTrackingMap.ChangeSetEntry<VID, VertexChanges>> getVertexChanges() {
    // Returns a new list on each call. The entries themselves are shared with this object.
    return new ArrayList<>(vertexChangesMap.getChanges());
  }

  /**
   * @return list of edge changes
   */
  public List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> getEdgeChanges() {
    return new ArrayList<>(edgeChangesMap.getChanges());
  }

  /**
   * @return size of vertex changes
   */
  public int getNumVertexChanges() {
    return vertexChangesMap.size();
  }

  /**
   * @return size of edge changes
   */
  public int getNumEdgeChanges() {
    return edgeChangesMap.size();
  }

  @Override
  public String toString() {
    // Counts come from the tracking maps and reflect only what has been recorded so far.
    return "added vertices: " + vertexChangesMap.getNumAddedValues() +
        ", modified vertices: " + vertexChangesMap.getNumModifiedValues() +
        ", removed vertices: " + vertexChangesMap.getNumRemovedValues() +
        ", added edges: " + edgeChangesMap.getNumAddedValues() +
        ", modified edges: " + edgeChangesMap.getNumModifiedValues() +
        ", removed edges: " + edgeChangesMap.getNumRemovedValues();
  }

  /**
   * Reset all changes of the vertex to the state in which no changes are registered.
   * If the reset vertex is the source or destination vertex of edges,
   * those edges are also reset to avoid partial vertex change states referring to an undefined vertex.
   *
   * @param vertexId the id of the vertex to be reset
   */
  public void resetVertex(VID vertexId) {
    checkVertexIdType(vertexId);
    // Only a reset of an added vertex cascades to edges. Resetting a modified or removed vertex
    // leaves edges alone.
    ChangeTrackingMap.ChangeSetEntry<VID, VertexChanges> resetValue = vertexChangesMap.reset(vertexId);

    if (resetValue.getChangeType() == ChangeType.ADD) {
      // Ids are collected first and reset afterwards, so the edge map is not changed while it is
      // being iterated.
      List<Object> edgesToRemove = new ArrayList<>();
      for (ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges> edgeChanges : edgeChangesMap.getChanges()) {
        EdgeChanges edgeChange = edgeChanges.getValue();
        // only complete edge changes carry source and destination ids; removed edges carry no changes
        if (edgeChange != null && edgeChange.isComplete()
            && (edgeChange.getSrcId().equals(vertexId) || edgeChange.getDstId().equals(vertexId))) {
          edgesToRemove.add(edgeChange.getId());
        }
      }
      for (Object id : edgesToRemove) {
        resetEdge((Long) id);
      }
    }
  }

  /**
   * Resets all changes of the edge to the state in which no changes are registered.
   *
   * @param edgeId the id of the edge to be reset
   */
  public void resetEdge(long edgeId) {
    edgeChangesMap.reset(edgeId);
  }

  /**
   * Remove the vertex with the given id
   *
   * @param vertexId the vertex id of the vertex to be removed
   */
  public void removeVertex(VID vertexId) {
    // The collision check comes first, so an illegal state reports the collision rather than edge
    // usage.
    if (!vertexChangesMap.canRemove(vertexId)) {
      throw createVertexCollisionException(vertexId);
    }
    // A vertex stays in place while any non-removed, complete edge change uses it as an endpoint.
    // Incomplete edge changes are not considered.
    if (doesEdgeUseVertex(vertexId)) {
      throw new IllegalArgumentException(getMessage("CANNOT_REMOVE_VERTEX_USED_BY_EDGES", vertexId));
    }

    vertexChangesMap.trackRemove(vertexId);
  }

  /**
   * Iterate over all existing edges that are completely defined and to see whether an edge uses the targetId
   * as the source or destination vertex
   *
   * @param targetId the vertex id of the vertex to search for
   * @return whether any edge uses the targetId
   */
  private boolean doesEdgeUseVertex(VID targetId) {
    for (ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges> edgeChanges : edgeChangesMap.getChanges()) {
      // Removed edges no longer reference their endpoints, so they do not block removal.
      if (edgeChanges.getChangeType() == ChangeType.REMOVE) {
        continue;
      }

      EdgeChanges edgeChange = edgeChanges.getValue();
      if (edgeChange.isComplete() && (edgeChange.getSrcId().equals(targetId)
          || edgeChange.getDstId().equals(targetId))) {
        return true;
      }
    }

    return false;
  }

  /**
   * Remove the edge with the given id
   *
   * @param edgeId the edge id of the edge to be removed
   */
  public void removeEdge(long edgeId) {
    if (!edgeChangesMap.canRemove(edgeId)) {
      throw createEdgeCollisionException(edgeId);
    }

    edgeChangesMap.trackRemove(edgeId);
  }

  public IdType getIdType() {
    return idType;
  }

  public Map<String, PropertyType> getVertexPropTypes() {
    // Returns the live map, so any change made by a caller also changes later type checks.
    return vertexPropTypes;
  }

  public Map<String, PropertyType> getEdgePropTypes() {
    return edgePropTypes;
  }
}
