/*
 * Tests the photo editor on a shot made through the shooting screen. Each confirmed edit is saved
 * as a new numbered JPEG in the temp dir: the shot itself is the first such file, so the first
 * saved edit is file 2, the next file 3. saved waits for the progress dialog to close and counts
 * those files, while shown reads the bitmap an ImageView is drawing. click and pick idle the main
 * looper after each step so posted work ends before the next one. assertNear allows JPEG's small
 * colour errors.
 */
package com.velleto.ui.edit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.utils.FileUtils;
import com.velleto.utils.SketchUtils;
import com.velleto.utils.UnitConverter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoEditActivityTest extends AppHost {
    /**
     * Reassigned when a test restarts the editor, so the helpers act on the current instance.
     */
    private PhotoEditActivity editor;

    @Before
    public void openTheEditorOnAShot() throws Exception {
        login("13800000001", "123456");
        FileUtils.cleanTempFiles(); // as StartActivity does at every start
        PhotoShootingActivityTest.installCamera();
        Activity shooting = start(PhotoShootingActivity.class);
        PhotoShootingActivityTest.shoot(shooting, Activity.RESULT_OK);
        // The editor is the screen the shooting screen started with the shot.
        editor = (PhotoEditActivity) next(shooting);
    }

    @Test
    public void aFilteredPhotoIsSavedUploadedAndAddedToTheAlbum() throws Exception {
        click(R.id.edit_filter);
        pick(2);
        click(R.id.edit_confirm);
        // Filter 2 turns the sampled pixel to a grey near 0x4c4c4c.
        assertNear(0xff4c4c4c, decode(saved(2)).getPixel(10, 10));

        // Confirming the whole edit opens the saved screen and finishes the editor.
        click(R.id.confirm);
        waitFor("the saved screen", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Activity savedScreen = next(editor);
        assertEquals(PhotoSavedActivity.class, savedScreen.getClass());
        assertTrue(editor.isFinishing());
        assertTrue(new File(savedScreen.getIntent().getStringExtra(PhotoSavedActivity.EXTRA_PATH)).exists());
        assertNear(0xff4c4c4c, shown(savedScreen, R.id.imageview).getPixel(10, 10));

        // Queries the album for u1 through the real request path; four entries, the first pointing
        // to a u1 upload, show the saved photo reached it.
        Response[] album = new Response[1];
        RequestUtil request = new RequestUtil("myShowreel");
        request.addParam("userId", "u1");
        request.getBusiness(editor, new RequestUtil.ResponseCallback() {
            public void onSuccess(Response response) { album[0] = response; }
            public void onFailure(Object error) { }
        });
        waitFor("the album", () -> album[0] != null);
        assertEquals(4, album[0].body.data.size());
        assertTrue(album[0].body.data.get(0).toString().contains("/upload/u1_"));
    }

    @Test
    public void eachFilterShowsAndSavesItsOwnPixels() throws Exception {
        // Expected result for each strip position, 0 to 6, in order; position 0 leaves the bitmap
        // unchanged.
        List<UnaryOperator<Bitmap>> filters = Arrays.asList(b -> b, SketchUtils::toHeibai,
                SketchUtils::convertToBlackWhite, SketchUtils::oldRemeber, b -> SketchUtils.fastblur(b, 20),
                SketchUtils::convertToSketch, SketchUtils::lomoFilter);
        File shot = shots().get(0);
        // Each pass restarts the editor on the same intent, so every filter starts from the shot,
        // while saved files pile up: position 0 is file 2, position 6 is file 8.
        for (int position = 0; position < 7; position++) {
            Bitmap expected = filters.get(position).apply(decode(shot));
            editor = start(PhotoEditActivity.class, editor.getIntent());
            click(R.id.edit_filter);
            pick(position);
            Bitmap shown = shown(editor, R.id.edit_imageview);
            click(R.id.edit_confirm);
            Bitmap saved = decode(saved(position + 2));
            for (int[] p : new int[][]{{50, 50}, {350, 75}, {100, 250}, {190, 140}, {5, 295}}) {
                // The shown bitmap must match exactly; the saved one went through JPEG, so it is
                // only compared within tolerance.
                assertEquals(expected.getPixel(p[0], p[1]), shown.getPixel(p[0], p[1]));
                assertNear(expected.getPixel(p[0], p[1]), saved.getPixel(p[0], p[1]));
            }
        }
    }

    @Test
    public void coversAndPostersAreDrawnOverThePhoto() throws Exception {
        click(R.id.edit_cover);
        View thumbnail = ((GridView) editor.findViewById(R.id.edit_sub_grid)).getChildAt(0).findViewById(R.id.imageview);
        Bitmap frame = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(frame));
        // Drawn a second time into the same bitmap; the red edge must still be there after the
        // redraw.
        thumbnail.draw(new Canvas(frame)); // a redraw, as a scroll of the strip makes
        assertNear(0xffe53935, frame.getPixel(frame.getWidth() - 2, frame.getHeight() / 4));
        // Cover 0 draws red at the photo's left edge, seen on screen and in the saved file, and
        // along the top.
        pick(0);
        assertNear(0xffe53935, shown(editor, R.id.edit_imageview).getPixel(2, 150));
        click(R.id.edit_confirm);
        Bitmap framed = decode(saved(2));
        assertNear(0xffe53935, framed.getPixel(2, 150));
        assertNear(0xffe53935, framed.getPixel(200, 2));

        click(R.id.edit_poster);
        pick(4);
        click(R.id.edit_confirm);
        // The cover save was file 2, so the poster is file 3; the poster keeps the 400 width.
        Bitmap poster = decode(saved(3));
        assertNear(0xff00acc1, poster.getPixel(300, 295));
        assertEquals(400, poster.getWidth());
    }

    @Test
    public void theCropWindowCutsItsPartOfThePhoto() throws Exception {
        click(R.id.edit_edit, R.id.crop_magazine);
        // Dragging from the window's centre to the left edge at the same height resizes the
        // magazine window, which keeps 9:16, so the cut is the full 300 high and about 169 wide.
        drag(centreX(), centreY(), 0, centreY());
        click(R.id.crop_confirm);
        Bitmap tall = decode(saved(2));
        assertEquals(300, tall.getHeight());
        // 9/16 is 0.5625; a 169px width gives 0.563, inside the 0.01 allowance.
        assertEquals(9 / 16f, tall.getWidth() / 300f, 0.01);
        assertNear(Color.RED, tall.getPixel(160, 10));
        assertNear(Color.BLUE, tall.getPixel(160, 290));

        click(R.id.edit_edit, R.id.crop_reset);
        // After a reset, pulling the top edge down to the centre leaves the lower half, 150 high
        // within 1.
        drag(centreX(), Edge.TOP.getCoordinate(), centreX(), centreY());
        click(R.id.crop_confirm);
        Bitmap bottom = decode(saved(3));
        assertEquals(tall.getWidth(), bottom.getWidth(), 1);
        assertEquals(150, bottom.getHeight(), 1);
        assertNear(Color.BLUE, bottom.getPixel(10, 5));
    }

    @Test
    public void turnsAddUpFlipsToggleAndCancelDropsThem() throws Exception {
        click(R.id.edit_edit, R.id.edit_rotate);
        // Two up-down flips and two left-right flips cancel out, so the top-left stays red.
        click(R.id.rotate_updown, R.id.rotate_updown, R.id.rotate_leftright, R.id.rotate_leftright);
        click(R.id.edit_confirm);
        assertNear(Color.RED, decode(saved(2)).getPixel(10, 10));

        // The left turn made before cancel is dropped; reopened, left, left, right nets one left
        // turn, so the 400x300 shot shows 300 wide and saves 400 high.
        click(R.id.edit_edit, R.id.edit_rotate, R.id.rotate_left, R.id.edit_cancel, R.id.edit_edit, R.id.edit_rotate);
        click(R.id.rotate_left, R.id.rotate_left, R.id.rotate_right);
        assertEquals(300, shown(editor, R.id.edit_imageview).getWidth());
        click(R.id.edit_confirm);
        assertEquals(400, decode(saved(3)).getHeight());
    }

    @Test
    public void aPhotoWhoseFileIsGoneOpensAndItsSaveSaysItFailed() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no file, no bitmap, as on a phone
        assertTrue(new File(editor.getIntent().getStringExtra(PhotoEditActivity.EXTRA_PATH)).delete());
        editor = start(PhotoEditActivity.class, editor.getIntent()); // made anew, as when the phone turns
        click(R.id.edit_edit, R.id.edit_rotate, R.id.edit_confirm);
        // The save runs behind a progress dialog; the failure toast is read once it closes.
        waitFor("the save", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("图片保存失败", toast());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        // Back opens a confirm dialog; its left button keeps the editor and its right button
        // leaves it.
        click(R.id.back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定放弃编辑并退出吗？", ((TextView) dialog.findViewById(R.id.my_alert_dialog_msg)).getText());
        dialog.findViewById(R.id.my_alert_dialog_left).performClick();
        assertFalse(editor.isFinishing());

        click(R.id.back);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        assertTrue(editor.isFinishing());
        // Leaving also empties the temp dir.
        assertEquals(0, FileUtils.getTempDir().list().length);
    }

    /**
     * Idling after every click lets posted work, such as opening a sub-panel, finish before the
     * next id is looked up.
     */
    private void click(int... ids) {
        for (int id : ids) {
            editor.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Edge coordinates are static, so the crop window's centre is read without the view.
     */
    private static float centreX() {
        return (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2;
    }

    private static float centreY() {
        return (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
    }

    /**
     * One MOVE straight to the target is enough for the crop window to follow.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        View view = editor.findViewById(R.id.edit_imageview);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Taps the strip where the thumbnail at position is drawn, 65dp a column, once a swipe has
     * brought it into view, and clicks the grid item found at that point.
     */
    private void pick(int position) {
        HorizontalScrollView strip = editor.findViewById(R.id.edit_sub_panel_normal);
        GridView grid = editor.findViewById(R.id.edit_sub_grid);
        // One column is 65dp in pixels; at a density of 2 that is 130px.
        int column = UnitConverter.dip2px(editor, 65);
        // Idles first so the strip and grid are laid out before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        strip.scrollTo(column * position, 0);
        int[] stripAt = new int[2];
        int[] gridAt = new int[2];
        strip.getLocationOnScreen(stripAt);
        grid.getLocationOnScreen(gridAt);
        // Uses the actual scroll offset, since scrollTo may stop short at the end of the strip.
        // With column 130 and position 2 fully scrolled, x is the strip's left + 65.
        int x = stripAt[0] - strip.getScrollX() + column * position + column / 2;
        int y = stripAt[1] + strip.getHeight() / 2;
        // pointToPosition takes grid-local coordinates, so the grid's screen position is
        // subtracted.
        int found = grid.pointToPosition(x - gridAt[0], y - gridAt[1]);
        assertEquals("the thumbnail under the finger", position, found);
        // getChildAt counts visible children, so the first visible position is subtracted from the
        // adapter position.
        grid.performItemClick(grid.getChildAt(found - grid.getFirstVisiblePosition()), found, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the count-th numbered JPEG in name order after checking that exactly count of them
     * exist.
     */
    private static File saved(int count) throws Exception {
        waitFor("the save", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, shots().size());
        return shots().get(count - 1);
    }

    private static List<File> shots() {
        // Only names made of digits plus .jpg are counted, so other temp files are left out.
        File[] files = FileUtils.getTempDir().listFiles((dir, name) -> name.matches("\\d+\\.jpg"));
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Compares blue, green and red (shifts 0, 8, 16) and ignores alpha; each may differ by up to
     * 12, so 0x4c against 0x55 passes and 0x4c against 0x60 fails.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
            assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), Math.abs(difference) <= 12);
        }
    }
}
