/*
 * Tests the user tab of the main screen for a logged-in user and for a visitor. userCentre starts
 * the main screen and checks the user tab's radio button. bitmap returns the Bitmap behind an
 * ImageView, or null when the drawable is missing or is not a BitmapDrawable, which is how the
 * tests tell whether an avatar loaded. The first test matches each menu item to the screen it
 * starts, then logs out and sees each protected item lead to the opening screen. The second checks
 * that the logout dialog's right button keeps the login and its left button clears it.
 */
package com.velleto.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.ui.MainActivity;
import com.velleto.ui.VersionActivity;
import com.velleto.ui.activity.MyActivityListActivity;
import com.velleto.ui.login.PasswordResetActivity;
import com.velleto.ui.photo.PhotoAlbumListActivity;
import com.velleto.ui.service.MyServiceListActivity;
import com.velleto.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterFragmentTest extends AppHost {

    private static MainActivity userCentre() {
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab_user)).setChecked(true);
        return main;
    }

    private static Bitmap bitmap(Activity screen, int id) {
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void showsTheUserOrLeadsAVisitorToTheOpeningScreen() throws Exception {
        login("13800000001", "123456");
        final MainActivity main = userCentre();
        assertEquals("小雨", ((TextView) main.findViewById(R.id.user_center_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
        // The avatar arrives asynchronously in both the small and the big view, so the wait covers
        // both.
        waitFor("the avatar", () -> bitmap(main, R.id.user_center_avatar) != null
                && bitmap(main, R.id.user_center_avatar_big) != null);
        // items and screens are parallel arrays: the item at index i must start screens[i].
        // getNextStartedActivity pops each intent, so each iteration sees only its own start.
        int[] items = {R.id.center_item_password, R.id.center_item_album, R.id.center_item_activity,
                R.id.center_item_service, R.id.center_item_version};
        Class<?>[] screens = {PasswordResetActivity.class, PhotoAlbumListActivity.class, MyActivityListActivity.class,
                MyServiceListActivity.class, VersionActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Logging out clears the stored login, so a new main screen shows the not-logged-in text,
        // hides logout and shows no avatar bitmap.
        UserUtils.logout(main);
        MainActivity visitor = userCentre();
        assertEquals(visitor.getString(R.string.not_login),
                ((TextView) visitor.findViewById(R.id.user_center_name)).getText().toString());
        assertEquals(View.GONE, visitor.findViewById(R.id.logout).getVisibility());
        assertNull(bitmap(visitor, R.id.user_center_avatar));
        // As a visitor, each of these taps must lead to the opening screen. next consumes each
        // start, and the version item is left out of this list.
        for (int id : new int[]{R.id.user_center_avatar, R.id.center_item_password, R.id.center_item_album,
                R.id.center_item_activity, R.id.center_item_service}) {
            visitor.findViewById(id).performClick();
            assertEquals(OpeningActivity.class, next(visitor).getClass());
        }
        assertTrue(visitor.isFinishing());
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        login("13800000001", "123456");
        MainActivity main = userCentre();

        main.findViewById(R.id.logout).performClick();
        // The right button leaves the stored login in place and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        assertNotNull(UserUtils.getLoginModel(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.logout).performClick();
        // The left button closes the dialog, clears the stored login, starts the opening screen
        // and finishes main.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_left).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(UserUtils.getLoginModel(main));
        assertEquals(OpeningActivity.class, next(main).getClass());
        assertTrue(main.isFinishing());
    }
}
