package com.example.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to create basic {@link Pools.Pool} implementations.
 */
public final class ObjectPools {

    /**
     * Shared by every pool built without a resetter; it ignores its argument, so one instance
     * serves all element types.
     */
    private static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /** Creates a default implementation of a {@link Pools.Pool} for {@link List}s. */
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // Keeps at most 20 released lists for reuse.
        return createListPool(20 /* maxPoolSize */);
    }

    /**
     * Creates a {@link Pools.Pool} for {@link List}s with the given {@code
     * maxPoolSize}.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
        // Synchronized, so lists may be acquired and released from different threads.
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(maxPoolSize);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                // Runs before the list goes back into the pool, so no second caller can acquire it
                // with old entries.
                object.clear();
            }
        };
        return newFactoryPool(pool, factory, resetter);
    }

    /** Creates a {@link Pools.Pool} for the given {@link Poolable} object. */
    public static <T extends Poolable> Pools.Pool<T> createPool(int maxPoolSize,
            Factory<T> factory) {
        // The size is the pool's capacity, not a floor: the pool starts empty and holds at most
        // this many released instances. It must be positive. SimplePool is not synchronized, so
        // the result must stay on one thread.
        Pools.Pool<T> pool = new Pools.SimplePool<>(maxPoolSize);
        return wrapWithFactory(pool, factory);
    }

    private static <T extends Poolable> Pools.Pool<T> wrapWithFactory(Pools.Pool<T> pool,
            Factory<T> factory) {
        Resetter<T> resetter = ObjectPools.<T>getEmptyResetter();
        return newFactoryPool(pool, factory, resetter);
    }

    private static <T> Pools.Pool<T> newFactoryPool(Pools.Pool<T> pool, Factory<T> factory,
            Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /** Creates a {@link Pools.Pool} for the given {@link Poolable} object. */
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int maxPoolSize,
            Factory<T> factory) {
        // Same as createPool, but synchronized for use across threads.
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(maxPoolSize);
        return wrapWithFactory(pool, factory);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> getEmptyResetter() {
        // The unchecked cast holds because the shared resetter never reads its argument.
        return (Resetter<T>) EMPTY_RESETTER;
    }

    private static final class FactoryPool<T> implements Pools.Pool<T>{

        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool yields null, so a fresh instance is made instead.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The guard skips building the log string unless verbose logging is on for this
                // tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The flag is cleared on every acquire, whether the instance is reused or newly
            // created.
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setReleased(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Flagging and resetting happen even when the pool is full. Release then returns false
            // and the instance is dropped.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setReleased(true /*isReleased*/);
            }
            resetter.reset(instance);

            return pool.release(instance);
        }
    }

    /** Interface for an object that uses {@link ObjectPools}. */
    public interface Poolable {

        /** Should always return an instance of a {@link PoolState} object. */
        public PoolState getPoolState();
    }

    /**
     * An interface used for reseting an object's public state for {@link FactoryPool#release(Object)}.
     *
     * @param <T> The type of the object that this interface is implemented for.
     */
    public interface Resetter<T> {
        public void reset(T object);
    }

    /**
     * A factory that creates an object of type {@code T}.
     *
     * @param <T> The type of the object this interface is implemented for.
     */
    public interface Factory<T> {
        public T create();
    }
}
