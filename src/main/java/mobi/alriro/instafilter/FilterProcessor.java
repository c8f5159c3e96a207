package mobi.alriro.instafilter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

public class FilterProcessor {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filters the bitmap on a worker thread, one request after another, and hands the new bitmap
     * to the listener on the main thread.
     */
    public static void asyncFilter(final Bitmap bitmap, final GPUImageFilter filter,
                                   final OnPostFilteredListener listener) {
        worker.execute(() -> {
            Bitmap result = AsyncGpuFliterUtil.filter(bitmap, filter, false);
            mainHandler.post(() -> listener.postFiltered(result));
        });
    }
}
