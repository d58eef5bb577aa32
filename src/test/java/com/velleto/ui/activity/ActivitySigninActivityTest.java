/*
 * Tests the sign-up form: its photo action sheet, field checks, price buttons and successful
 * submissions. Shared helpers reach the form through detail and rules (form), answer the photo
 * picker the form starts (pick), and read a TextView's text (text); the payment and rules tests
 * reuse all three. A check that fails shows a toast, and the test compares the latest dialog
 * before and after to prove no dialog was opened.
 */
package com.velleto.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.edit.PhotoSelectingActivity;
import com.velleto.ui.edit.PhotoShootingActivity;
import com.velleto.views.AsyncImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySigninActivityTest extends AppHost {

    @Test
    public void freeSignUpUploadsThePhotoAndShowsTheSuccessView() throws Exception {
        login("13800000001", "123456");
        Activity form = form("e5");
        assertEquals("13800000001", text(form, R.id.submit_phone));
        // No dialog may appear after a rejected submit, so the latest one is noted first and
        // compared with assertSame.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.submit_bt).performClick();
        assertEquals("请上传照片", toast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Sheet item 1 starts the camera screen; the picker's answer carries an 800x600 JPEG path.
        Intent camera = pick(form, 1, photo(800, 600).getPath());
        assertEquals(PhotoShootingActivity.class.getName(), camera.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so this only passes if the form sent EDIT
        // as false.
        assertFalse(camera.getBooleanExtra("EDIT", true));
        // The shown image has the picked photo's width, 800, so the form loaded the file the
        // picker returned.
        assertEquals(800, ((AsyncImageView) form.findViewById(R.id.submit_photo)).getCurrentImage().getWidth());
        ((EditText) form.findViewById(R.id.submit_name)).setText("小雨");
        form.findViewById(R.id.submit_bt).performClick();
        waitFor("success", () -> form.findViewById(R.id.success_view).getVisibility() == View.VISIBLE);
        assertEquals("您已成功报名“亲子写真开放日”", text(form, R.id.success_activity_name));
        assertEquals("已报名", text(ActivityDetailActivityTest.open("e5"), R.id.activity_bt));
    }

    @Test
    public void missingNameOrPhoneAndAnInvalidPhoneGiveToastsAndSendNothing() throws Exception {
        login("13800000001", "123456");
        Activity form = form("e2");
        // Sheet item 0 starts the album picker.
        Intent album = pick(form, 0, photo(800, 600).getPath());
        assertEquals(PhotoSelectingActivity.class.getName(), album.getComponent().getClassName());
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.submit_bt).performClick();
        assertEquals("请输入姓名", toast());
        ((EditText) form.findViewById(R.id.submit_name)).setText("小雨");
        ((EditText) form.findViewById(R.id.submit_phone)).setText("");
        form.findViewById(R.id.submit_bt).performClick();
        assertEquals("请输入手机号", toast());
        ((EditText) form.findViewById(R.id.submit_phone)).setText("1380000");
        form.findViewById(R.id.submit_bt).performClick();
        assertEquals("手机号格式不正确", toast());
        // Across all three rejected submits the latest dialog is unchanged.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Price button ids are PRICE_ID_BASE plus the fee, so a checked id gives the fee. For e3, 299
     * checks id PRICE_ID_BASE + 299 and the second button is PRICE_ID_BASE + 499; free e2 has one
     * button, PRICE_ID_BASE + 0, labelled 免费.
     */
    @Test
    public void eachPriceGetsAButtonWhoseIdCarriesTheFee() throws Exception {
        login("13800000001", "123456");
        RadioGroup free = form("e2").findViewById(R.id.submit_fee_rg);
        assertEquals(1, free.getChildCount());
        assertEquals(ActivitySigninActivity.PRICE_ID_BASE, free.getCheckedRadioButtonId());
        assertEquals("免费", ((RadioButton) free.getChildAt(0)).getText().toString());

        RadioGroup paid = form("e3").findViewById(R.id.submit_fee_rg);
        assertEquals(2, paid.getChildCount());
        assertEquals(ActivitySigninActivity.PRICE_ID_BASE + 299, paid.getCheckedRadioButtonId());
        assertEquals(ActivitySigninActivity.PRICE_ID_BASE + 499, paid.getChildAt(1).getId());
        // The paid label carries two leading spaces before the amount.
        assertEquals("  499元", ((RadioButton) paid.getChildAt(1)).getText().toString());
    }

    @Test
    public void anAppAlbumPhotoIsShownAndSentAsPicked() throws Exception {
        login("13800000001", "123456");
        Activity form = form("e7");
        String url = "http://www.photo-host.example/photos/p11.jpg";
        // Sheet item 2 opens the app album; the default true means the form must have set
        // EXTRA_FROM_LOCAL to false.
        assertFalse(pick(form, 2, url).getBooleanExtra(PhotoSelectingActivity.EXTRA_FROM_LOCAL, true));
        // An album photo is kept as its URL, not as a file path.
        assertEquals(url, ((AsyncImageView) form.findViewById(R.id.submit_photo)).getUrl());
        ((EditText) form.findViewById(R.id.submit_name)).setText("小雨");
        form.findViewById(R.id.submit_bt).performClick();
        waitFor("success", () -> form.findViewById(R.id.success_view).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the sign-up form the way the app does: event detail, sign up, rules, sign up.
     */
    static Activity form(String eventId) throws Exception {
        Activity detail = ActivityDetailActivityTest.open(eventId);
        detail.findViewById(R.id.activity_bt_area).performClick();
        Activity rules = next(detail);
        rules.findViewById(R.id.activity_bt_area).performClick();
        return next(rules);
    }

    /**
     * Chooses the action sheet's item and answers for the picker as PhotoSelectingActivity does.
     */
    static Intent pick(Activity form, int item, String path) {
        form.findViewById(R.id.submit_photo).performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.sheetList);
        sheet.performItemClick(null, item, 0);
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent(picker).putExtra("path", path));
        return picker;
    }

    /**
     * Writes a width x height JPEG at quality 90 to DCIM/photo.jpg in external storage; each call
     * overwrites that same file, creating DCIM if needed.
     */
    private static File photo(int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
