/*
 * A single volatile flag, so a released state set on one thread is seen by reads on another.
 */
package com.example.pool;

/** Whether a {@link ObjectPools.Poolable} object currently sits released in its pool. */
public final class PoolState {
    private volatile boolean released;

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isReleased() {
        return released;
    }
}
