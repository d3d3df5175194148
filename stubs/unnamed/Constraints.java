// Stand-in for AndroidX WorkManager's Constraints, compared by value.
package unnamed;

/**
 * Keeps only charging and network; WorkManager's Constraints also holds battery, storage and idle
 * needs.
 */
public final class Constraints {
    public final boolean requiresCharging;
    public final boolean requiresNetwork;

    public Constraints(boolean requiresCharging, boolean requiresNetwork) {
        this.requiresCharging = requiresCharging;
        this.requiresNetwork = requiresNetwork;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Constraints && requiresCharging == ((Constraints) other).requiresCharging && requiresNetwork == ((Constraints) other).requiresNetwork;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(requiresCharging) * 31 + Boolean.hashCode(requiresNetwork);
    }

    @Override
    public String toString() {
        return "Constraints(requiresCharging=" + requiresCharging + ", requiresNetwork=" + requiresNetwork + ")";
    }
}
