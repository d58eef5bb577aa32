/*
 * Opens a photographer's profile from the main screen's photo tab and checks its avatar, score,
 * description, type, skill tags and album grid, then following. The whole class runs on a tall
 * h1200dp screen. open logs in, starts main (kept in the main field), waits for the photographer's
 * row and opens it. row searches main's photographer list by name, and text reads a text view
 * under a given view. The first test unfollows and returns to main, whose reloaded row shows the
 * score one lower and the box unchecked. The second shows the follow box hidden only on one's own
 * profile and unchecked again after a follow fails offline.
 */
package com.velleto.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.api.model.PhotographerModel;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.MainActivity;
import com.velleto.ui.photo.PhotoGridActivity;
import com.velleto.views.AsyncImageView;
import com.velleto.views.MyFlowTagLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1200dp")
public class PhotographerDetailActivityTest extends AppHost {

    private MainActivity main;

    @Test
    public void showsTheProfileUnfollowsAndOpensAnAlbum() throws Exception {
        PhotographerDetailActivity detail = open("13800000001", "林摄影");
        // The decor view lets text search the whole screen.
        View page = detail.getWindow().getDecorView();
        AsyncImageView avatar = detail.findViewById(R.id.photographer_avatar);
        assertEquals("http://www.photo-host.example/portraits/u2.jpg", avatar.getUrl());
        waitFor("the avatar", () -> avatar.getDrawable() != null);
        assertEquals("128", text(page, R.id.photographer_score));
        assertEquals("十年人像与婚纱摄影经验，擅长自然光。", text(page, R.id.photographer_description));
        assertEquals("签约摄影师", text(page, R.id.photographer_type));
        MyFlowTagLayout skills = detail.findViewById(R.id.photographer_skills);
        assertEquals(3, skills.getChildCount());
        assertEquals("婚纱摄影", text(skills.getChildAt(2), R.id.text));
        // The third tag sits to the right of the second, so the tags are laid out side by side,
        // not stacked.
        assertTrue(skills.getChildAt(2).getLeft() > skills.getChildAt(1).getLeft());

        GridView albums = detail.findViewById(R.id.photographer_album);
        assertEquals(2, albums.getChildCount());
        // Tapping the second album passes the photographer's id and that showreel, s2.
        albums.performItemClick(albums.getChildAt(1), 1, 0);
        Intent grid = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("u2", grid.getStringExtra("USERID"));
        assertEquals("s2", ((PhotographerModel.ShowReelClass) grid.getSerializableExtra("SHOWREEL")).id);

        CheckBox follow = detail.findViewById(R.id.photographer_follow);
        assertTrue(follow.isChecked());
        follow.performClick();
        // The screen is finished explicitly, then its result is returned so main reloads its list.
        detail.finish();
        returnResult(detail, main);
        // Unfollowing lowers the score from 128 to 127.
        waitFor("the reloaded list", () -> "127".equals(text(row("林摄影"), R.id.photographer_score)));
        assertFalse(((CheckBox) row("林摄影").findViewById(R.id.photographer_follow)).isChecked());
    }

    @Test
    public void hidesFollowOnOnesOwnProfileOnly() throws Exception {
        // Logged in as the photographer whose profile is opened.
        PhotographerDetailActivity own = open("13800000002", "林摄影");
        assertEquals(View.GONE, own.findViewById(R.id.photographer_follow).getVisibility());
        // The other photographer's row is taken from main, which still shows the list.
        row("阿杰").performClick();
        PhotographerDetailActivity other = (PhotographerDetailActivity) next(main);
        assertEquals(View.VISIBLE, other.findViewById(R.id.photographer_follow).getVisibility());
        assertEquals("非签约摄影师", text(other.getWindow().getDecorView(), R.id.photographer_type));

        // disconnect takes the network away, so the follow request fails.
        disconnect();
        CheckBox follow = other.findViewById(R.id.photographer_follow);
        follow.performClick();
        waitFor("the failure", () -> "网络连接失败，请稍后重试".equals(toast()));
        // The box goes back to unchecked after the failure.
        assertFalse(follow.isChecked());
    }

    private PhotographerDetailActivity open(String phone, String name) throws Exception {
        login(phone, "123456");
        main = start(MainActivity.class);
        main.findViewById(R.id.tab_photo).performClick();
        waitFor("the photographers", () -> row(name) != null);
        row(name).performClick();
        return (PhotographerDetailActivity) next(main);
    }

    private View row(String name) {
        // Only laid-out rows are searched, and null means the name is not on screen yet.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.photographer_list)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.photographer_name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
