/*
 * Image filters that copy a bitmap's pixels into an int array, rewrite each ARGB value and build a
 * new bitmap from the result with create. The colour filters derive a luma value through gray and
 * keep each pixel's alpha. The blur-based filters share blur, which runs boxPass three times in
 * each direction using a scratch array of the same size. Reflection instead fills a taller array
 * with the source and a faded mirror below it.
 */
package com.velleto.utils;

import android.graphics.Bitmap;

/**
 * Pixel filters. Each returns a new ARGB_8888 bitmap and leaves the source untouched.
 */
public class SketchUtils {

    /**
     * 黑白：按亮度阈值分成纯黑和纯白
     */
    public static Bitmap toHeibai(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // A luma of 128 or more becomes white, and 127 or less becomes black.
            int c = gray(p) >= 128 ? 255 : 0;
            pixels[i] = (p & 0xff000000) | (c << 16) | (c << 8) | c;
        }
        return create(pixels, w, h);
    }

    /**
     * 灰度
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int c = gray(p);
            pixels[i] = (p & 0xff000000) | (c << 16) | (c << 8) | c;
        }
        return create(pixels, w, h);
    }

    /**
     * 怀旧：棕褐色调
     */
    public static Bitmap oldRemeber(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            // Sums can exceed 255, e.g. white gives 1.351 × 255 ≈ 344 for red, so each channel is
            // clamped.
            int nr = clamp((int) (0.393 * r + 0.769 * g + 0.189 * b));
            int ng = clamp((int) (0.349 * r + 0.686 * g + 0.168 * b));
            int nb = clamp((int) (0.272 * r + 0.534 * g + 0.131 * b));
            pixels[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
        return create(pixels, w, h);
    }

    /**
     * 模糊：三遍盒式模糊，接近半径为 radius 的高斯模糊
     */
    public static Bitmap fastblur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        // A radius below 1 skips blurring and returns an unchanged copy.
        if (radius >= 1) {
            blur(pixels, w, h, radius);
        }
        return create(pixels, w, h);
    }

    /**
     * 素描：灰度、反相、模糊，再以颜色减淡叠加到灰度图上
     */
    public static Bitmap convertToSketch(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        int[] inverted = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = 255 - gray(pixels[i]);
            inverted[i] = 0xff000000 | (c << 16) | (c << 8) | c;
        }
        // Radius 10 means box passes of radius 5, each averaging 11 pixels.
        blur(inverted, w, h, 10);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int base = gray(p);
            int blend = inverted[i] & 0xff;
            // Colour dodge: base 100 with blend 128 gives 100 × 255 / 127 = 200; a blend of 255
            // would divide by zero, so it is taken as white.
            int c = blend >= 255 ? 255 : Math.min(255, base * 255 / (255 - blend));
            pixels[i] = (p & 0xff000000) | (c << 16) | (c << 8) | c;
        }
        return create(pixels, w, h);
    }

    /**
     * LOMO：提高饱和度和对比度，四角压暗
     */
    public static Bitmap lomoFilter(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = getPixels(bitmap);
        float cx = w / 2f;
        float cy = h / 2f;
        for (int y = 0; y < h; y++) {
            float dy = (y + 0.5f - cy) / cy;
            for (int x = 0; x < w; x++) {
                float dx = (x + 0.5f - cx) / cx;
                // 0 at the centre, 1 in the corners
                float d = (dx * dx + dy * dy) / 2f;
                // The factor falls from 1 at the centre to about 0.2 in the corners, e.g. 0.216
                // for the corner pixel of a 100-pixel-wide square.
                float vignette = 1f - 0.8f * d;
                int i = y * w + x;
                int p = pixels[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                float lum = 0.299f * r + 0.587f * g + 0.114f * b;
                int nr = lomoChannel(r, lum, vignette);
                int ng = lomoChannel(g, lum, vignette);
                int nb = lomoChannel(b, lum, vignette);
                pixels[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
            }
        }
        return create(pixels, w, h);
    }

    /**
     * 倒影：原图下方接一段渐隐的镜像，返回的图片更高
     */
    public static Bitmap DoReflection(Bitmap bitmap) {
        final int gap = 4;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // For h = 100 the result has 100 + 4 + 50 = 154 rows; the 4 gap rows stay 0, fully
        // transparent.
        int rh = h / 2;
        int[] src = getPixels(bitmap);
        int[] pixels = new int[w * (h + gap + rh)];
        System.arraycopy(src, 0, pixels, 0, src.length);
        for (int y = 0; y < rh; y++) {
            // Reflection row y mirrors source row h - 1 - y, with its alpha scaled from 0.45 down
            // toward 0: row 0 of a 100-row image copies row 99 at 45 %.
            float fade = 0.45f * (1f - (float) y / rh);
            int from = (h - 1 - y) * w;
            int to = (h + gap + y) * w;
            for (int x = 0; x < w; x++) {
                int p = src[from + x];
                int a = (int) ((p >>> 24) * fade);
                pixels[to + x] = (a << 24) | (p & 0x00ffffff);
            }
        }
        return create(pixels, w, h + gap + rh);
    }

    private static int lomoChannel(int c, float lum, float vignette) {
        // Pushes the channel 1.4 times further from luma, then stretches contrast 1.25 times
        // around 128: c = 200 and lum = 100 give 240, then 268, which clamps to 255 when vignette
        // is 1.
        float v = lum + (c - lum) * 1.4f;
        v = (v - 128f) * 1.25f + 128f;
        return clamp((int) (v * vignette));
    }

    private static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private static Bitmap create(int[] pixels, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int gray(int p) {
        // Weighted luma, truncated toward 0: pure red gives 0.299 × 255 = 76.
        return (int) (0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff));
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /**
     * Blurs the pixels in place: three horizontal and vertical box passes of radius / 2.
     */
    private static void blur(int[] pixels, int w, int h, int radius) {
        // The radius is halved but kept at least 1, so radius 1 still blurs with a 3-pixel window.
        int r = Math.max(1, radius / 2);
        int[] temp = new int[pixels.length];
        for (int i = 0; i < 3; i++) {
            // each pass writes its result transposed, so two passes cover both directions
            boxPass(pixels, temp, w, h, r);
            boxPass(temp, pixels, h, w, r);
        }
    }

    private static void boxPass(int[] src, int[] dst, int w, int h, int r) {
        // The window spans 2r + 1 pixels; adding r before dividing rounds to nearest, e.g. with r
        // = 1 a sum of 5 gives 6 / 3 = 2 and a sum of 4 gives 5 / 3 = 1.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                // Indices outside the row repeat the edge pixel, so borders do not darken.
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Writes at x * h + y, so dst holds the image transposed, h pixels per row.
                dst[x * h + y] = ((sa + r) / div << 24) | ((sr + r) / div << 16) | ((sg + r) / div << 8)
                        | ((sb + r) / div);
                // Slides the window one step: drops the pixel at x - r and adds the one at x + r +
                // 1, both clamped to the row.
                int out = src[row + Math.max(x - r, 0)];
                int in = src[row + Math.min(x + r + 1, w - 1)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
