/*
 * Base for changes to a vertex or edge, kept as a map from property name to new value. Values are
 * added with setPropertyValue; fixProperties then converts any value whose runtime class differs
 * from the expected property type, reparsing it through JsonUtil. Subclasses build their toString,
 * equals and hashCode on the ones here.
 */
package oracle.pgx.api.internal;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Information of changes made to an element (vertex, edge).
 */
abstract class ElementChanges {

    private static final Logger LOG = LoggerFactory.getLogger(ElementChanges.class);


    private Map<String, Object> propertyUpdates = new HashMap<>();

    /**
     * Precondition: each key with a non-null value must appear in expectedPropertyTypes, otherwise
     * getTypeClass is called on null. An IOException from JsonUtil.reparseObject propagates to the
     * caller.
     */
    void fixProperties(Map<String, PropertyType> expectedPropertyTypes)
        throws IOException {
        // Converted values are collected here and written back only after the loop ends, so a
        // failure midway leaves propertyUpdates unchanged.
        Map<String, Object> updatedValues = new HashMap<>();
        // try to fix the types of the properties
        for (Map.Entry<String, Object> entry : getPropertyUpdates().entrySet()) {
            PropertyType expectedPropertyType = expectedPropertyTypes.get(entry.getKey());
            Object propertyValue = entry.getValue();
            // Null values are skipped, and the class test is exact, so a value of a subclass of
            // the expected class is still reparsed.
            if ((propertyValue != null) && (propertyValue.getClass() != expectedPropertyType.getTypeClass())) {
                Object updatedPropertyValue = JsonUtil.reparseObject(propertyValue,
                    expectedPropertyType.getTypeClass());
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Fixing {} of type {} to {} of type {}",
                        propertyValue,
                        propertyValue.getClass(),
                        updatedPropertyValue,
                        expectedPropertyType.getTypeClass());
                }
                updatedValues.put(entry.getKey(), updatedPropertyValue);
            }
        }
        // Every key here already exists, so this replaces values without adding entries.
        updatedValues.forEach(propertyUpdates::put);
    }

    /**
     * @return unmodifiable map of property changes to this element
     */
    public Map<String, Object> getPropertyUpdates() {
        // The view is backed by the live map, so later setPropertyValue calls show through it.
        return Collections.unmodifiableMap(propertyUpdates);
    }

    private void setPropertyUpdates(Map<String, Object> propertyUpdates) {
        this.propertyUpdates = propertyUpdates;
    }

    public void setPropertyValue(String key, Object value) {
        // Null is refused; setting a key again keeps only the latest value.
        if (value == null) {
            throw new IllegalArgumentException(ErrorMessages.getMessage("NULL_PROPERTY_VALUE"));
        }
        propertyUpdates.put(key, value);
    }

    @Override
    public String toString() {
        return "ElementChanges{" + "propertyUpdates=" + propertyUpdates + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ElementChanges that = (ElementChanges) o;
        return Objects.equals(propertyUpdates, that.propertyUpdates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyUpdates);
    }
}
