/*
 * Stores byte streams as files in one directory, one file per key, and keeps that directory
 * bounded by age and total size. Reads and repeated writes refresh a file's last-modified time, so
 * an entry's age counts from its last use. Each new write queues a cleanup on one executor thread
 * shared by every instance. The cleanup deletes files idle for more than 24 hours, then keeps the
 * newest files up to the size limit and deletes the rest. Cleanup, clearAllCache and remove lock
 * on the instance; getWithTouch and putWithTouch do not take that lock.
 */
package net.belvevo.sdk.rewardedad.internal.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class DiskFifoCache {

    // 24時間
    private static final int LIFE_SPAN = 24 * 60 * 60 * 1000;

    /**
     * Static, so cleanups from every instance run one at a time, in the order they were submitted.
     */
    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Keys are 1 to 120 characters of lowercase letters, digits, '_' or '-'. With no '/' or '.', a
     * valid key always names a file directly inside the directory; only putWithTouch checks this.
     */
    private static final Pattern VALID_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");

    private final File mDirectory;
    private final long mMaxSize;

    /**
     * Runs trimToSize under the instance lock, so a cleanup never overlaps clearAllCache or remove
     * on the same cache.
     */
    private final Callable<Void> mCleanupCallable = new Callable<Void>() {
        @Override
        public Void call() {
            synchronized (DiskFifoCache.this) {
                trimToSize();
                return null;
            }
        }
    };

    /**
     * The directory must already exist, because nothing here creates it. maxSizeLimit is in bytes,
     * compared against the sum of File.length values.
     */
    public DiskFifoCache(File directory, long maxSizeLimit) {
        if (!directory.exists()) {
            throw new IllegalArgumentException("cache directory doesn't exist: " + directory.getName());
        }
        this.mDirectory = directory;
        this.mMaxSize = maxSizeLimit;
    }

    static ExecutorService getExecutorService() {
        return sExecutorService;
    }

    private void touch(@NonNull File file) {
        if (!file.exists() || !file.isFile()) {
            return;
        }
        // The result of setLastModified is not checked, so a failed touch leaves the old age in
        // place.
        file.setLastModified(System.currentTimeMillis());
    }

    public synchronized void clearAllCache() {
        for (File file : mDirectory.listFiles()) {
            // Deletion stops at the first file that can't be deleted, and files listed after it
            // stay in place.
            if (!file.delete()) {
                throw new IllegalStateException("can't delete cache files: " + file.getName());
            }
        }
    }

    /**
     * キャッシュデータを取得し、データの最終更新日を更新
     *
     * @param key 取得先のキー
     * @return ファイル、存在しない場合はnull
     */
    @Nullable
    public File getWithTouch(String key) {
        // The key is not validated here. Touching before returning makes a read count as use, so
        // the entry survives the 24-hour expiry. A failed canonical lookup returns null, the same
        // as a missing entry.
        final File file = new File(mDirectory, key);
        if (!file.exists()) {
            return null;
        }
        touch(file);
        File canonicalFile;
        try {
            canonicalFile = file.getCanonicalFile();
        } catch (IOException e) {
            canonicalFile = null;
        }
        return canonicalFile;
    }

    /**
     * キャッシュファイルに入力ストリームのバイト列を保存
     * すでにキーにファイルがある場合は最終更新日を更新するのみ
     *
     * @param key         キャッシュファイルのキー
     * @param inputStream バイト列
     * @throws IOException 何か失敗した
     */
    public void putWithTouch(String key, InputStream inputStream) throws IOException {
        validateKey(key);
        final File file = new File(mDirectory, key);
        // When an entry already exists, the stream is not read and the file keeps its contents.
        if (file.exists()) {
            touch(file);
            return;
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);

            // Copies the stream in 8 KB chunks until read returns -1; the stream itself is left
            // open for the caller.
            byte[] bytes = new byte[8192];
            int insize;
            while ((insize = inputStream.read(bytes)) != -1) {
                output.write(bytes, 0, insize);
            }
        } catch (IOException e) {
            // A partly written file is not kept, so a later put writes the entry again.
            file.delete();
            throw e;
        } finally {
            IOUtils.closeQuietly(output);
        }
        // Queued only after a successful write and close. The new file has the newest time, so
        // trimToSize counts it first and keeps it unless it alone is over the limit.
        sExecutorService.submit(mCleanupCallable);
    }

    public synchronized void remove(String key) {
        final File file = new File(mDirectory, key);
        if (!file.exists()) {
            return;
        }
        if (!file.delete()) {
            throw new IllegalStateException("can't delete cache file: " + file.getName());
        }

    }

    /**
     * ファイル容量の合計が制限を超えた場合、古いものから削除
     * 最終編集日から24時間がすぎた場合、ファイルを削除
     */
    void trimToSize() {
        final List<File> files = Arrays.asList(mDirectory.listFiles());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Sorts in descending order of lastModified, so the newest file comes first and
                // the oldest is checked last.
                return file1.lastModified() < file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1);
            }
        });
        long size = 0;
        for (File file : files) {
            // Expired files are deleted and skip the size sum, so they never push newer files over
            // the limit.
            if (System.currentTimeMillis() - file.lastModified() > LIFE_SPAN) {
                if (!file.delete()) {
                    throw new IllegalStateException("can't delete outdated cache files");
                }
                continue;
            }
            // The running total also includes files deleted for size. With a limit of 100 and
            // newest-first sizes 40, 50, 30 and 5, the totals are 40, 90, 120 and 125, so both of
            // the last two files are deleted.
            size += file.length();
            if (mMaxSize < size) {
                if (!file.delete()) {
                    throw new IllegalStateException("can't delete excessive cache files");
                }
            }
        }
    }

    void validateKey(String key) {
        if (!VALID_KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("invalid key for DiskFifoCache: " + key);
        }
    }
}
