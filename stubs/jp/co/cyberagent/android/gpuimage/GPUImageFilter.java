// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (the served library needs OpenGL
// ES, which this host lacks): the plain filter, which leaves the pixels as they are.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /**
     * Returns a new ARGB_8888 bitmap of the source's size.
     */
    Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        filterPixels(pixels, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    void filterPixels(int[] pixels, int w, int h) {
    }
}
