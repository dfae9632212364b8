/*
 * Tests four things: SafeLazy's once-only initialisation under a concurrent first access, its
 * retry after an initialiser throws, TryResult's exception lookup, and PairHolder's text form.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AppUtilTest {

    @Test
    public void safeLazyInitialisesOnceAcrossThreads() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        SafeLazy<String> lazy = new SafeLazy<>(() -> "value " + calls.incrementAndGet());
        // Before any getValue, toString gives a fixed message instead of running the initialiser.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals(0, calls.get());

        // The latch holds all eight threads until countDown, so they reach getValue together and a
        // double initialisation would show as a second count.
        CountDownLatch start = new CountDownLatch(1);
        List<Thread> threads = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Thread thread = new Thread(() -> {
                try {
                    start.await();
                } catch (InterruptedException e) {
                    return;
                }
                String value = lazy.getValue();
                // ArrayList is not thread-safe, so the adds lock on the list.
                synchronized (seen) {
                    seen.add(value);
                }
            });
            thread.start();
            threads.add(thread);
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }

        assertEquals(1, calls.get());
        assertEquals(8, seen.size());
        assertTrue(seen.stream().allMatch("value 1"::equals));
        assertTrue(lazy.isInitialized());
        assertEquals("value 1", lazy.toString());
    }

    @Test
    public void safeLazyRetriesAfterAThrowingInitialiser() {
        AtomicInteger calls = new AtomicInteger();
        SafeLazy<Integer> lazy = new SafeLazy<>(() -> {
            // The first call throws and the second returns the counter, 2.
            if (calls.incrementAndGet() == 1) {
                throw new BridgeException("not yet", null);
            }
            return calls.get();
        });

        assertThrows(BridgeException.class, lazy::getValue);
        assertFalse(lazy.isInitialized());
        // A failure is not kept, so this getValue runs the initialiser again and gets 2; the
        // repeat below also gets 2, not 3, so the success is kept.
        assertEquals(Integer.valueOf(2), lazy.getValue());
        assertEquals(Integer.valueOf(2), lazy.getValue());
    }

    @Test
    public void tryResultGivesTheExceptionOfAFailureOnly() {
        BridgeException error = new BridgeException();
        assertSame(error, TryResult.Companion.exceptionOrNull(new TryResult.Failure(error)));
        // Any value that is not a Failure, null included, gives null.
        assertNull(TryResult.Companion.exceptionOrNull("value"));
        assertNull(TryResult.Companion.exceptionOrNull(null));
    }

    @Test
    public void pairHolderPrintsBothValues() {
        assertEquals("(1, two)", new PairHolder<>(1, "two").toString());
    }
}
