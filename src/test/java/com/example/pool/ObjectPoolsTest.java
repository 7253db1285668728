/*
 * Checks two kinds of pool from ObjectPools. The default list pool hands back the same list
 * instance after release, emptied. A pool of capacity one, built from a Factory, flags an item's
 * PoolState as released on release, even when the pool is full and refuses the item, and clears
 * the flag when the item is acquired again.
 */
package com.example.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectPoolsTest {
    static class Item implements ObjectPools.Poolable {
        final PoolState state = new PoolState();

        @Override
        public PoolState getPoolState() {
            return state;
        }
    }

    @Test
    public void releasedListComesBackCleared() {
        Pools.Pool<List<String>> pool = ObjectPools.createDefaultListPool();
        List<String> list = pool.acquire();
        list.add("a");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void poolableStateIsFlaggedOnReleaseAndAcquire() {
        Pools.Pool<Item> pool = ObjectPools.createPool(1, new ObjectPools.Factory<Item>() {
            @Override
            public Item create() {
                return new Item();
            }
        });
        Item first = pool.acquire();
        assertFalse(first.state.isReleased());
        assertTrue(pool.release(first));
        assertTrue(first.state.isReleased());

        Item second = new Item();
        assertFalse(pool.release(second));   // the pool holds one
        assertTrue(second.state.isReleased());

        assertSame(first, pool.acquire());
        assertFalse(first.state.isReleased());
        // The pool is empty again, so acquire falls back to the factory for a new Item.
        assertNotSame(first, pool.acquire());
    }
}
