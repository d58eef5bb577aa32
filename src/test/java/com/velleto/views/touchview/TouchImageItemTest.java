/*
 * Drives a TouchImageItem on a 400×300 canvas with synthetic MotionEvents. It checks where the
 * layer lands by mapping layer points through item.matrix, and which canvas points isInView
 * accepts. Every test calls draw before any touch. Gestures add undo entries to the
 * TouchImageView's backList, whose count and size cap are asserted.
 */
package com.velleto.views.touchview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.velleto.AppHost;
import com.velleto.utils.SketchUtils;
import com.velleto.utils.TouchModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TouchImageItemTest extends AppHost {
    /**
     * JUnit makes a new instance for each test method, so backList counts only the current test's
     * gestures.
     */
    private final TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

    @Test
    public void aLayerDrawsCentredFilteredAndFollowsDragPinchAndTurn() {
        List<UnaryOperator<Bitmap>> filters = Arrays.asList(SketchUtils::toHeibai, SketchUtils::convertToBlackWhite,
                SketchUtils::oldRemeber, b -> SketchUtils.fastblur(b, 20), SketchUtils::convertToSketch,
                SketchUtils::lomoFilter, SketchUtils::DoReflection);
        // Filter number n is compared with filters.get(n - 1), so the list order must follow
        // setFilter's numbering.
        for (int filter = 1; filter <= 7; filter++) {
            TouchImageItem item = new TouchImageItem(RuntimeEnvironment.getApplication(), photo());
            item.setFilter(filter);
            item.draw(canvas);
            Bitmap expected = filters.get(filter - 1).apply(photo());
            assertArrayEquals(pixels(expected), pixels(item.getBitmap1()));
            // Whatever size the filter yields, including the taller reflected image, the layer's
            // centre lands on the canvas centre 200,150.
            assertDrawn(item, 0.5f, 200, 150);
        }

        TouchImageItem item = new TouchImageItem(RuntimeEnvironment.getApplication(), photo());
        item.draw(canvas);
        // Unmoved at scale 1, the 100×50 layer covers x 150 to 250 and y 125 to 175, so 240,170 is
        // inside it.
        assertTrue(item.isInView(240, 170));
        item.actionDown(touch(MotionEvent.ACTION_DOWN, 200, 150), view);
        item.actionMove(touch(MotionEvent.ACTION_MOVE, 300, 200), view);
        item.actionUp(touch(MotionEvent.ACTION_UP, 300, 200), view);
        // The drag shifts the layer by 100,50 to cover x 250 to 350 and y 175 to 225, and it
        // records one undo entry.
        assertDrawn(item, 0.5f, 300, 200);
        assertFalse(item.isInView(240, 170));
        assertTrue(item.isInView(340, 220));
        assertEquals(1, view.backList.size());

        // The fingers spread from 60 to 120 apart about the same midpoint 300,200, which doubles
        // the scale. Corner 250,175 moves to 300 + 2 × (250 − 300) = 200 and 200 + 2 × (175 − 200)
        // = 150, so the layer covers x 200 to 400 and y 150 to 250.
        twoFingers(item, new float[]{270, 200, 330, 200}, new float[]{240, 200, 360, 200});
        assertDrawn(item, 0, 200, 150);
        assertTrue(item.isInView(390, 240));
        assertFalse(item.isInView(300, 290));
        // The two-finger gesture adds two entries, taking the count from 1 to 3.
        assertEquals(3, view.backList.size());

        // The fingers turn from horizontal to vertical with the same spacing and midpoint, a
        // 90-degree clockwise turn on screen. Corner offset −100,−50 from 300,200 becomes 50,−100,
        // giving 350,100, and the layer now spans x 250 to 350 and y 100 to 300.
        twoFingers(item, new float[]{240, 200, 360, 200}, new float[]{300, 140, 300, 260});
        assertDrawn(item, 0, 350, 100);
        assertTrue(item.isInView(300, 290));
        assertFalse(item.isInView(390, 240));
        assertEquals(5, view.backList.size());
    }

    @Test
    public void aTurnByButtonTurnsWhereTouchesLand() {
        TouchImageItem item = new TouchImageItem(RuntimeEnvironment.getApplication(), photo());
        item.draw(canvas);
        // A 90-degree turn about 200,150 stands the layer upright across x 175 to 225 and y 100 to
        // 200, and it adds one undo entry.
        item.setRatate(90, view);
        assertTrue(item.isInView(200, 190));
        assertFalse(item.isInView(240, 150));
        assertEquals(1, view.backList.size());
    }

    @Test
    public void theUndoListKeepsTheLatestTwentyEntries() {
        TouchImageItem item = new TouchImageItem(RuntimeEnvironment.getApplication(), photo());
        item.draw(canvas);
        for (int i = 0; i < 20; i++) {
            item.actionDown(touch(MotionEvent.ACTION_DOWN, 200, 150), view);
            item.actionUp(touch(MotionEvent.ACTION_UP, 201, 150), view);
        }
        assertEquals(20, view.backList.size());
        TouchModel second = view.backList.get(1);
        TouchModel last = view.backList.get(19);

        // The extra actionUp adds a twenty-first entry, but the size stays 20 because the oldest
        // entry is dropped and the others shift down by one.
        item.actionUp(touch(MotionEvent.ACTION_UP, 201, 150), view);
        assertEquals(20, view.backList.size());
        assertSame(second, view.backList.get(0));
        assertSame(last, view.backList.get(18));
    }

    /** 100x50, red with a blue right half. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        int[] blue = new int[50 * 50];
        Arrays.fill(blue, Color.BLUE);
        // Writes a 50×50 blue block at x 50, y 0 with a row stride of 50.
        bitmap.setPixels(blue, 0, 50, 50, 0, 50, 50);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** The drawn layer's point at the fraction of its width and height lies at x, y. */
    private static void assertDrawn(TouchImageItem item, float fraction, float x, float y) {
        float[] point = {item.getBitmap1().getWidth() * fraction, item.getBitmap1().getHeight() * fraction};
        // mapPoints converts the layer point to canvas coordinates in place, and the tolerance of
        // 1 absorbs float rounding.
        item.matrix.mapPoints(point);
        assertEquals(x, point[0], 1);
        assertEquals(y, point[1], 1);
    }

    /** A first finger, a second one, both moving from the given places to the next, then lifting. */
    private void twoFingers(TouchImageItem item, float[] from, float[] to) {
        item.actionDown(touch(MotionEvent.ACTION_DOWN, from[0], from[1]), view);
        // Pointer index 1 shifted into the action marks the second finger as the one going down,
        // while the event carries both fingers.
        item.actionPointerDown(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from), view);
        item.actionMove(touch(MotionEvent.ACTION_MOVE, to), view);
        item.actionPointerUp(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to), view);
        item.actionUp(touch(MotionEvent.ACTION_UP, to[0], to[1]), view);
    }

    /**
     * Each x,y pair becomes one pointer with ids counting from 0, so the pointer count is half the
     * array length.
     */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, coords.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
