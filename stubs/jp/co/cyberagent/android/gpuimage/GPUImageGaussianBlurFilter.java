// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter (the served library
// needs OpenGL ES, which this host lacks): blurs on the CPU with three box-blur passes each way,
// close to a Gaussian blur of radius blurSize pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private final float mBlurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        mBlurSize = blurSize;
    }

    @Override
    void filterPixels(int[] pixels, int w, int h) {
        int r = Math.max(1, Math.round(mBlurSize / 2));
        int[] temp = new int[pixels.length];
        for (int i = 0; i < 3; i++) {
            // each pass writes its rows as columns, so the second pass blurs the other direction
            boxPass(pixels, temp, w, h, r);
            boxPass(temp, pixels, h, w, r);
        }
    }

    private static void boxPass(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) {
                add(sum, src[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                int p = 0;
                for (int c = 0; c < 4; c++) {
                    p |= ((sum[c] + r) / div) << (c * 8);
                }
                dst[x * h + y] = p;
                add(sum, src[row + Math.min(x + r + 1, w - 1)], 1);
                add(sum, src[row + Math.max(x - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (c * 8)) & 0xff);
        }
    }
}
