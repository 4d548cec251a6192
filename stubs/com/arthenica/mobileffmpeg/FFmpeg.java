// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg-*, not served): no FFmpeg engine here.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Without the engine no filter is applied: the first "-i" input is copied unchanged to the output
 * (the last argument). The callback runs on the main thread with 0 on success, 1 on failure.
 */
public class FFmpeg {
    static final AtomicLong executionIdCounter = new AtomicLong(3000);

    public static long executeAsync(final String command, final ExecuteCallback executeCallback) {
        final long executionId = executionIdCounter.incrementAndGet();
        Executors.newSingleThreadExecutor().execute(() -> {
            int returnCode = 1;
            String[] args = command.trim().split("\\s+");
            int input = java.util.Arrays.asList(args).indexOf("-i");
            if (input >= 0 && input + 1 < args.length) {
                try (InputStream in = new FileInputStream(args[input + 1]);
                     OutputStream out = new FileOutputStream(args[args.length - 1])) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    returnCode = 0;
                } catch (Exception e) {
                    returnCode = 1;
                }
            }
            final int rc = returnCode;
            new Handler(Looper.getMainLooper()).post(() -> executeCallback.apply(executionId, rc));
        });
        return executionId;
    }
}
