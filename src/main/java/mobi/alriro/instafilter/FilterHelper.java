package mobi.alriro.instafilter;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class FilterHelper {

    /**
     * The bitmap drawn through the filter of the type, as a new bitmap, on the calling thread.
     */
    public static Bitmap filterBitmap(Context context, Bitmap bitmap, GPUFilterType type) {
        return AsyncGpuFliterUtil.filter(bitmap, GPUFilterFactory.createFilterForType(context, type), false);
    }
}
