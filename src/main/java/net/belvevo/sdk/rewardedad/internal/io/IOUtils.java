/*
 * Closes a Closeable during cleanup, so that a null argument or a failed close never reaches the
 * caller.
 */
package net.belvevo.sdk.rewardedad.internal.io;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

final class IOUtils {

    /**
     * null は無視し、close の失敗は握りつぶす。
     */
    static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught; a runtime exception from close still propagates.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
