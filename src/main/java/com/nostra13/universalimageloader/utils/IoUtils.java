/*
 * Stream helpers. copyStream copies in bufferSize chunks and reports progress to an optional
 * listener that can cancel the copy. readAndCloseStream drains a stream and closes it, and
 * closeSilently closes while ignoring errors. The copy does not close its streams; the caller owns
 * them.
 */
package com.nostra13.universalimageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }


    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() is only an estimate; when it is 0, total defaults to 512000, which also
        // keeps the percentage division from dividing by zero.
        int total = is.available();
        if (total <= 0) {
            total = 512000;
        }

        byte[] bytes = new byte[bufferSize];
        int count;
        // The listener is called once with current 0 before the first read.
        if (shouldStopLoading(listener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStopLoading(listener, current, total)) return false;
        }
        // Flush happens only after a full copy; a cancelled copy returns false without flushing.
        os.flush();
        return true;
    }

    // True when the listener asks to stop while less than 75% has been copied
    private static boolean shouldStopLoading(CopyListener listener, int current, int total) {
        // Cancelling works only below 75%, e.g. with a total of 512000, 400000 copied is 78%, so
        // the copy continues.
        return listener != null && !listener.onBytesCopied(current, total) && current * 100 / total < 75;
    }

    public static void readAndCloseStream(InputStream is) {
        final byte[] bytes = new byte[32768];
        try {
            // Bytes read are discarded until the end of the stream; an IOException ends the loop,
            // and finally still closes the stream.
            while (is.read(bytes, 0, 32768) != -1) {
            }
        } catch (IOException ignored) {
        } finally {
            closeSilently(is);
        }
    }


    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}
