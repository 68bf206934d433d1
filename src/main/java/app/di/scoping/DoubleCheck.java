/*
 * Wraps a Provider so the first value it produces is cached and reused, serving both as a scoped
 * Provider and as a Lazy. The static factories choose the wrapping, get() fills the cache under
 * double-checked locking, and checkRecursiveResult rejects a recursive creation that yields a
 * different instance.
 */
package app.di.scoping;

import dagger.Lazy;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T>, Lazy<T> {
    // Marker for a value that has not been created yet
    private static final Object UNINITIALIZED = new Object();
    /**
     * Volatile so a value stored by one thread is seen by others that read it before taking the
     * lock.
     */
    private volatile Object cachedValue = UNINITIALIZED;
    /**
     * Set to null after the first creation so the wrapped provider can be collected; later calls
     * return the cache and never read it.
     */
    private volatile Provider<T> provider;

    private DoubleCheck(Provider<T> provider) {
        this.provider = provider;
    }

    /**
     * Anything already Lazy is returned unchanged; anything else is null-checked and wrapped.
     */
    public static <P extends Provider<T>, T> Lazy<T> lazy(P provider) {
        if (provider instanceof Lazy) {
            return (Lazy) provider;
        }
        return new DoubleCheck<>(Preconditions.requireNonNullInstance(provider));
    }

    /**
     * A null provider throws, and an existing DoubleCheck is returned as is instead of being
     * wrapped twice.
     */
    public static <P extends Provider<T>, T> Provider<T> provider(P provider) {
        Preconditions.requireNonNullInstance(provider);
        if (provider instanceof DoubleCheck) {
            return provider;
        }
        return new DoubleCheck<>(provider);
    }

    @Override
    public T get() {
        Object result = this.cachedValue;
        // The first check skips locking once a value exists; the second, inside the lock, keeps
        // two threads that both saw the marker from creating twice.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.cachedValue;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    // Reads the field again because provider.get() may have re-entered get() on
                    // this thread and already stored a value.
                    this.cachedValue = checkRecursiveResult(this.cachedValue, result);
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }

    // Fails when a recursive call has already cached a different value
    public static Object checkRecursiveResult(Object oldValue, Object newValue) {
        boolean uninitialized = true;
        if (oldValue != UNINITIALIZED) {
            uninitialized = false;
        }
        if (!(uninitialized || oldValue == newValue)) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + oldValue + " & " + newValue + ". This is likely due to a circular dependency.");
        }
        return newValue;
    }
}
