/*
 * Opens the joined-events list from the user centre and checks the titles and status texts of its
 * rows. It then taps rows through tap from the activity list test: one position starts nothing,
 * and another opens that event's photo picker with its images. texts collects the text of one view
 * id from each laid-out row.
 */
package com.velleto.ui.service;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.pullrefreshload.PullToRefreshGridView;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.MainActivity;
import com.velleto.ui.photo.PhotoNotPickedActivity;
import com.velleto.views.AsyncImageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velleto.ui.activity.MyActivityListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyServiceListActivityTest extends AppHost {

    @Test
    public void listsJoinedEventsWithTheirStatusAndOpensAnEventsPhotos() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.center_item_service).performClick();
        MyServiceListActivity services = (MyServiceListActivity) next(main);
        ListView list = ((PullToRefreshListView) services.findViewById(R.id.service_list)).getRefreshableView();
        // Waiting for three titles makes sure the list has loaded before its texts are compared.
        waitFor("the services", () -> texts(list, R.id.service_title).size() == 3);
        assertEquals(Arrays.asList("航拍入门课", "老街美食纪实", "秋叶森林人像"), texts(list, R.id.service_title));
        // The third event's status differs from the first two.
        assertEquals(Arrays.asList("查看照片", "查看照片", "照片整理中"), texts(list, R.id.service_status));

        // Position 1 opens nothing, while position 3 opens the photo picker.
        tap(list, 1);
        assertNull(shadowOf(services).getNextStartedActivity());
        tap(list, 3);
        PhotoNotPickedActivity photos = (PhotoNotPickedActivity) next(services);
        GridView cells = ((PullToRefreshGridView) photos.findViewById(R.id.photo_grid)).getRefreshableView();
        waitFor("the event's photos", () -> cells.getChildCount() == 3);
        // The first cell shows the event's first photo.
        assertEquals("http://www.photos.example/events/e14/photo1.jpg",
                ((AsyncImageView) cells.getChildAt(0).findViewById(R.id.imageview)).getUrl());
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            // Rows that lack the view are skipped, so the list holds only real texts.
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }
}
