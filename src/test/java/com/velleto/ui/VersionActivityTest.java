/*
 * Opens the version screen from the user-centre tab with nobody logged in and checks the version
 * text it shows.
 */
package com.velleto.ui;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VersionActivityTest extends AppHost {

    @Test
    public void showsTheVersionFromTheUserCentreAlsoToAVisitor() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab_user)).setChecked(true);
        main.findViewById(R.id.center_item_version).performClick();
        Activity version = next(main);
        assertEquals(VersionActivity.class, version.getClass());
        assertEquals("当前版本：1.0", ((TextView) version.findViewById(R.id.text)).getText().toString());
    }
}
