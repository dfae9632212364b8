/*
 * Runs as a JUnit test with no assertions, so it passes unless a call throws; what it prints is
 * its result. Each part builds its own object and prints the return values of its calls in order.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.albetro.audio.Oscillator;

import net.belvevo.sdk.rewardedad.internal.io.DiskFifoCache;

import org.junit.Test;

/**
 * The library example (README): uses app.util, DiskFifoCache on a temporary folder and Oscillator,
 * and prints what they return. Input: -Dkey, -Dvalue, -Dsize, -Drate.
 */
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // The initialiser prints whenever it runs, so the output shows how many of the getValue
        // calls below trigger it.
        SafeLazy<String> lazy = new SafeLazy<>(() -> {
            System.out.println("SafeLazy: initialiser runs");
            return "ready";
        });
        print("SafeLazy before", lazy + ", initialised " + lazy.isInitialized());
        print("SafeLazy value", lazy.getValue() + ", again " + lazy.getValue());
        BridgeException error = new BridgeException("bridge failed", null);
        print("TryResult failure", TryResult.Companion.exceptionOrNull(new TryResult.Failure(error)));
        print("TryResult value", TryResult.Companion.exceptionOrNull("value"));
        print("PairHolder", new PairHolder<>("left", 2));

        File folder = Files.createTempDirectory("cache").toFile();
        // A fresh temporary directory means the cache starts with no entries.
        DiskFifoCache cache = new DiskFifoCache(folder, 1024);
        String key = System.getProperty("key", "movie_1");
        // The bytes come from the platform default charset and are read back with the same one, so
        // the stored text prints unchanged.
        cache.putWithTouch(key, new ByteArrayInputStream(System.getProperty("value", "hello").getBytes()));
        File file = cache.getWithTouch(key);
        print("DiskFifoCache get", file + " = " + new String(Files.readAllBytes(file.toPath())));
        print("DiskFifoCache missing", cache.getWithTouch("missing"));
        cache.remove(key);
        print("DiskFifoCache after remove", cache.getWithTouch(key));
        try {
            // A key with an upper-case letter and a dot is expected to be refused; if nothing is
            // thrown, nothing is printed for it.
            cache.putWithTouch("Bad.Key", new ByteArrayInputStream(new byte[0]));
        } catch (IllegalArgumentException e) {
            print("DiskFifoCache bad key", e.getMessage());
        }
        // File.delete removes only an empty directory, so the cache is cleared first.
        cache.clearAllCache();
        folder.delete();

        // Integer.getInteger falls back to 8 and 44100 when the property is missing or is not a
        // number.
        Oscillator oscillator = new Oscillator(Integer.getInteger("size", 8), Integer.getInteger("rate", 44100));
        print("Oscillator buffer 1", Arrays.toString(oscillator.nextBuffer()));
        print("Oscillator buffer 2", Arrays.toString(oscillator.nextBuffer()));
        // Resetting between buffers lets the third print be compared with the first.
        oscillator.reset();
        print("Oscillator after reset", Arrays.toString(oscillator.nextBuffer()));
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }
}
