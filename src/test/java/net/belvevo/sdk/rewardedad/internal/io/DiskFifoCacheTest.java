/*
 * Checks DiskFifoCache on a temporary folder: keyed puts and gets, no entry left by a failed
 * write, key and folder checks, and trimming that keeps the most recently touched files within the
 * size limit and drops files older than a day. File ages are set through modification times, which
 * a get refreshes.
 */
package net.belvevo.sdk.rewardedad.internal.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskFifoCacheTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A cached file written directly, so no cleanup that a put starts runs before its age is set. */
    private File cached(String key, int size, long age) throws IOException {
        File file = new File(folder.getRoot(), key);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void storesGetsRemovesAndClears() throws Exception {
        DiskFifoCache cache = new DiskFifoCache(folder.getRoot(), 1000);
        cache.putWithTouch("movie_1", new ByteArrayInputStream("abc".getBytes()));
        // A second put under an existing key keeps the first content: the get below still reads
        // abc.
        cache.putWithTouch("movie_1", new ByteArrayInputStream("other".getBytes()));
        cache.putWithTouch("movie_2", new ByteArrayInputStream("de".getBytes()));

        File file = cache.getWithTouch("movie_1");
        assertArrayEquals("abc".getBytes(), Files.readAllBytes(file.toPath()));
        assertNull(cache.getWithTouch("missing"));

        cache.remove("movie_1");
        assertNull(cache.getWithTouch("movie_1"));
        cache.clearAllCache();
        // Clearing leaves the folder itself but no files in it.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void aStreamFailingPartwayLeavesNoEntry() {
        DiskFifoCache cache = new DiskFifoCache(folder.getRoot(), 1000);
        // Two bytes arrive, then the read fails; the put rethrows, and no partial file stays under
        // the key.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        });
        assertThrows(IOException.class, () -> cache.putWithTouch("movie_1", failing));
        assertNull(cache.getWithTouch("movie_1"));
    }

    @Test
    public void rejectsKeysOutsideTheAllowedSet() {
        DiskFifoCache cache = new DiskFifoCache(folder.getRoot(), 1000);
        // Empty keys, a path step, upper case and a dot are all rejected, while keys such as
        // movie_1 and older are accepted.
        for (String key : new String[] {"", "../x", "Movie", "a.mp4"}) {
            assertThrows(IllegalArgumentException.class,
                    () -> cache.putWithTouch(key, new ByteArrayInputStream(new byte[1])));
        }
        // A folder that does not exist is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new DiskFifoCache(new File(folder.getRoot(), "none"), 1));
    }

    @Test
    public void getTouchesTheFileSoItIsEvictedLast() throws Exception {
        // With a limit of 10 and two 6-byte files, 12 in all, one file must go; the get makes
        // older the newest, so newer is evicted.
        DiskFifoCache cache = new DiskFifoCache(folder.getRoot(), 10);
        File older = cached("older", 6, 2 * HOUR);
        File newer = cached("newer", 6, HOUR);

        cache.getWithTouch("older");
        cache.trimToSize();

        assertTrue(older.exists());
        assertFalse(newer.exists());
    }

    @Test
    public void trimKeepsTheNewestWithinTheSizeAndDropsFilesOlderThanADay() throws Exception {
        // Newest first, a (4) and b (5) make 9; c would make 12 and d would make 11, so both go;
        // expired would fit at 10 but is 25 hours old.
        DiskFifoCache cache = new DiskFifoCache(folder.getRoot(), 10);
        File a = cached("a", 4, HOUR);
        File b = cached("b", 5, 2 * HOUR);
        File c = cached("c", 3, 3 * HOUR);
        File d = cached("d", 2, 4 * HOUR);
        File expired = cached("expired", 1, 25 * HOUR);

        cache.trimToSize();

        assertTrue(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertFalse(d.exists());
        assertFalse(expired.exists());
    }
}
