/*
 * Starts the skill filter with a comma-separated SKILLS extra and checks the checkboxes it
 * produces and the string Confirm writes back into that same intent's extra. open waits for the
 * six skill cells. all and skill read the all checkbox and a cell's checkbox. confirm taps
 * Confirm, asserts that the screen finishes and returns the extra.
 */
package com.velleto.ui.photo;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.velleto.AppHost;
import com.velleto.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhotographerFilterActivityTest extends AppHost {

    @Test
    public void takesAndReturnsTheSkillsAsOneCommaSeparatedString() throws Exception {
        // "3,1" checks the first and third cells and leaves all unchecked, and confirm returns
        // them in ascending order as "1,3".
        PhotographerFilterActivity filter = open("3,1");
        assertFalse(all(filter).isChecked());
        assertTrue(skill(filter, 0).isChecked());
        assertFalse(skill(filter, 1).isChecked());
        assertTrue(skill(filter, 2).isChecked());
        assertEquals("1,3", confirm(filter));

        // The duplicated "2,2" checks the second cell, and unchecking it leaves nothing chosen,
        // which checks all and yields an empty string.
        filter = open("2,2");
        skill(filter, 1).performClick();
        assertTrue(all(filter).isChecked());
        assertEquals("", confirm(filter));

        filter = open("");
        assertTrue(all(filter).isChecked());
        // Tapping all while it is already checked keeps it checked.
        all(filter).performClick();
        assertTrue(all(filter).isChecked());
        assertEquals("", confirm(filter));
    }

    private PhotographerFilterActivity open(String skills) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographerFilterActivity.class);
        intent.putExtra("SKILLS", skills);
        PhotographerFilterActivity filter = start(PhotographerFilterActivity.class, intent);
        waitFor("the skills", () -> ((GridView) filter.findViewById(R.id.skills)).getChildCount() == 6);
        return filter;
    }

    private static CheckBox all(PhotographerFilterActivity filter) {
        return filter.findViewById(R.id.photographer_filter_all);
    }

    private static CheckBox skill(PhotographerFilterActivity filter, int i) {
        return ((GridView) filter.findViewById(R.id.skills)).getChildAt(i).findViewById(R.id.name);
    }

    private static String confirm(PhotographerFilterActivity filter) {
        filter.findViewById(R.id.confirm).performClick();
        assertTrue(filter.isFinishing());
        // The result is read from the activity's own intent, where Confirm stores it.
        return filter.getIntent().getStringExtra("SKILLS");
    }
}
