// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage: the served library needs OpenGL ES,
// which this host lacks, so this one applies its filter to the bitmap on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter mFilter = new GPUImageFilter();
    private Bitmap mImage;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    /**
     * A new bitmap of the image with the filter applied; the image itself is left as it is.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return mImage == null ? null : mFilter.apply(mImage);
    }
}
