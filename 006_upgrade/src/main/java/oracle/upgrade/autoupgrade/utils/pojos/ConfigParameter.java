/*
 * Describes one configuration parameter: whether it may be omitted, whether it belongs to the
 * global scope, the local scope or both, and whether its value can be derived. Instances come only
 * from the static factories, each of which fixes one combination of flags. The prefix is the only
 * mutable part, so the same parameter can be keyed under a different section through getFullKey.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

public class ConfigParameter {
    private final String  name;
    private final boolean optional;
    private final boolean global;

    private final boolean local;

    // parameter is optional globally, but required locally
    private final boolean localOverridable;

    // whether the parameter value can be derived
    private final boolean derivable;
    /**
     * Until setPrefix is called, getFullKey yields default.<name>. For example, after
     * setPrefix("upg1") a parameter named sid gives upg1.sid.
     */
    private String        prefix = "default";

    private ConfigParameter(final String name, final boolean optional, final boolean global, final boolean local,
            final boolean localOverridable, final boolean derivable) {
        this.name = name;
        this.optional = optional;
        this.global = global;
        this.local = local;
        this.localOverridable = localOverridable;
        this.derivable = derivable;
    }

    public static ConfigParameter newOptionalGlobalParameter(final String name) {
        return new ConfigParameter(name, true, true, false, false, false);
    }

    public static ConfigParameter newRequiredGlobalParameter(final String name) {
        return new ConfigParameter(name, false, true, false, false, false);
    }

    public static ConfigParameter newOptionalLocalParameter(final String name) {
        return new ConfigParameter(name, true, false, true, false, false);
    }

    public static ConfigParameter newRequiredLocalParameter(final String name) {
        return new ConfigParameter(name, false, false, true, false, false);
    }

    /**
     * Sets optional, global, local and localOverridable all to true. Being required at the local
     * level is expressed only through localOverridable.
     */
    public static ConfigParameter newRequiredOverridableLocalParameter(final String name) {
        return new ConfigParameter(name, true, true, true, true, false);
    }

    /**
     * Uses the same flags as the one-argument form but takes derivable from the caller. The
     * one-argument form equals this with derivable false.
     */
    public static ConfigParameter newRequiredOverridableLocalParameter(String name, boolean derivable) {
        return new ConfigParameter(name, true, true, true, true, derivable);
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean isLocal() {
        return local;
    }

    @Override
    public String toString() {
        // Leaves out prefix, localOverridable and derivable.
        return name + " optional " + optional + " global " + global + " local " + local;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    public String getFullKey() {
        return prefix + "." + name;
    }

    public boolean isLocalOverridable() {
        return localOverridable;
    }

    public boolean isDerivable() {
        return derivable;
    }
}
