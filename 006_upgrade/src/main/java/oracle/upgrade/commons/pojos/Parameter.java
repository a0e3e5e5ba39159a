/*
 * Immutable holder for one initialization parameter as read from a database: its name and value as
 * strings, whether it is at its default, and a minimum the target release needs.
 */
package oracle.upgrade.commons.pojos;

/**
 * A database initialization parameter with the minimum the target release needs (0: none).
 */
public final class Parameter {
    private final String name;
    private final String value;
    private final boolean isDefault;
    private final long minValue;

    public Parameter(String name, String value, boolean isDefault, long minValue) {
        this.name = name;
        this.value = value;
        this.isDefault = isDefault;
        this.minValue = minValue;
    }

    public String getName() {
        return name;
    }

    /**
     * The value is kept as the given string, and this class never compares it with minValue.
     */
    public String getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public long getMinValue() {
        return minValue;
    }
}
