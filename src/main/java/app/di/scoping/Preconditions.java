/*
 * Static null checks: requireSet throws IllegalStateException naming the class that must be set,
 * while the other two throw NullPointerException or return the instance for chaining.
 */
package app.di.scoping;

public final class Preconditions {
    public static <T> void requireSet(T instance, Class<T> cls) {
        if (instance == null) {
            throw new IllegalStateException(cls.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNullInstance(T instance) {
        // Throws NullPointerException when instance is null
        instance.getClass();
        return instance;
    }

    public static <T> T requireNonNull(T instance, String message) {
        if (instance != null) {
            return instance;
        }
        throw new NullPointerException(message);
    }
}
