/*
 * Runs SketchUtils filters on small bitmaps and checks exact or ordered pixel values. Per-pixel
 * filters get a three-pixel strip. The area filters (blur, sketch, lomo, reflection) get a 60×60
 * image that is either black left of x = 30 and white from there, or one flat colour.
 */
package com.velleto.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velleto.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class SketchUtilsTest extends AppHost {

    @Test
    public void pointFiltersMapEachPixelAlone() {
        Bitmap source = strip(Color.RED, Color.rgb(200, 200, 200), Color.argb(128, 100, 100, 100));
        Bitmap blackWhite = SketchUtils.toHeibai(source);
        assertEquals(Color.BLACK, blackWhite.getPixel(0, 0));
        assertEquals(Color.WHITE, blackWhite.getPixel(1, 0));
        // The half-transparent mid-grey turns black but keeps its alpha of 128.
        assertEquals(Color.argb(128, 0, 0, 0), blackWhite.getPixel(2, 0));

        Bitmap gray = SketchUtils.convertToBlackWhite(source);
        assertEquals(Color.rgb(76, 76, 76), gray.getPixel(0, 0));
        assertEquals(Color.rgb(200, 200, 200), gray.getPixel(1, 0));

        Bitmap old = SketchUtils.oldRemeber(source);
        assertEquals(Color.rgb(100, 88, 69), old.getPixel(0, 0));
        assertEquals(Color.rgb(255, 240, 187), old.getPixel(1, 0));

        // The sepia result is a new bitmap, and the source's first pixel is still pure red
        // afterwards.
        assertNotSame(source, old);
        assertEquals(Color.RED, source.getPixel(0, 0));
    }

    @Test
    public void areaFiltersBlurSketchDarkenCornersAndReflect() {
        Bitmap edge = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                edge.setPixel(x, y, x < 30 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = SketchUtils.fastblur(edge, 20);
        // Columns 27 and 32 lie three and two pixels either side of the edge at 30. After a
        // radius-20 blur both must sit strictly between black and white and rise from left to
        // right.
        int left = Color.red(blurred.getPixel(27, 30));
        int right = Color.red(blurred.getPixel(32, 30));
        assertTrue(left > 0 && left < right && right < 255);
        // Radius 0 must leave a black pixel black.
        assertEquals(Color.BLACK, SketchUtils.fastblur(edge, 0).getPixel(27, 30));

        Bitmap sketch = SketchUtils.convertToSketch(edge);
        // Far from the edge both flat halves come out white, while column 28, just inside the
        // black side, is drawn black.
        assertEquals(Color.WHITE, sketch.getPixel(5, 30));
        assertEquals(Color.WHITE, sketch.getPixel(55, 30));
        assertEquals(Color.BLACK, sketch.getPixel(28, 30));

        Bitmap flat = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(150, 100, 100));
        Bitmap lomo = SketchUtils.lomoFilter(flat);
        int centre = lomo.getPixel(30, 30);
        // On flat 150,100,100 the centre gains red and loses green, and corner 0,0 keeps under
        // half the centre's red.
        assertTrue(Color.red(centre) > 150 && Color.green(centre) < 100);
        assertTrue(Color.red(lomo.getPixel(0, 0)) < Color.red(centre) / 2);

        Bitmap reflected = SketchUtils.DoReflection(flat);
        // A height of 94 is the 60 source rows, a 4-row gap and 30 mirrored rows. Row 59 is copied
        // as is, gap row 62 is fully transparent, and row 64 carries the source colour at alpha
        // 114.
        assertEquals(60 + 4 + 30, reflected.getHeight());
        assertEquals(flat.getPixel(10, 59), reflected.getPixel(10, 59));
        assertEquals(Color.argb(114, 150, 100, 100), reflected.getPixel(10, 64));
        assertEquals(0, Color.alpha(reflected.getPixel(10, 62)));
    }

    private static Bitmap strip(int... colours) {
        Bitmap bitmap = Bitmap.createBitmap(colours.length, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colours.length; i++) {
            bitmap.setPixel(i, 0, colours[i]);
        }
        return bitmap;
    }
}
