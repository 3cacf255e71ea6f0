/*
 * Checks two support-library internals under Robolectric: ArchTaskExecutor's single instance and
 * its thread routing, and FastSafeIterableMap's insert, lookup, predecessor and remove behaviour.
 */
package android.arch.core;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.internal.FastSafeIterableMap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchTest {

    @Test
    public void taskExecutorRunsDiskWorkOffAndPostsOnTheMainThread() throws Exception {
        final ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        assertSame(executor, ArchTaskExecutor.getInstance());
        // Robolectric runs the test body on the main thread.
        assertTrue(executor.isMainThread());

        final AtomicBoolean onMainInDiskIO = new AtomicBoolean(true);
        final CountDownLatch done = new CountDownLatch(1);
        executor.executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                onMainInDiskIO.set(executor.isMainThread());
                done.countDown();
            }
        });
        // Disk work runs on another thread, so the latch is awaited for up to 5 s before its flag
        // is read.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(onMainInDiskIO.get());

        final AtomicBoolean posted = new AtomicBoolean(false);
        executor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                posted.set(executor.isMainThread());
            }
        });
        // The posted runnable runs only once the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted.get());
    }

    @Test
    public void fastSafeMapKeepsValuesAndTheEntryBefore() {
        FastSafeIterableMap<String, Integer> map = new FastSafeIterableMap<>();
        assertNull(map.putIfAbsent("a", 1));
        assertNull(map.putIfAbsent("b", 2));
        // putIfAbsent on an existing key returns the stored 1 and keeps it; 9 is dropped.
        assertEquals(Integer.valueOf(1), map.putIfAbsent("a", 9));
        assertTrue(map.contains("b"));

        // ceil gives the entry inserted before the key: none for the first key a, a for b, and
        // null for an unknown key.
        assertNull(map.ceil("a"));
        assertEquals("a", map.ceil("b").getKey());
        assertNull(map.ceil("unknown"));

        assertEquals(Integer.valueOf(2), map.remove("b"));
        assertFalse(map.contains("b"));
        // Removing a key that is already gone returns null.
        assertNull(map.remove("b"));
    }
}
