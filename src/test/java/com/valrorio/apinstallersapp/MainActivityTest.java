/*
 * Builds MainActivity through its full start lifecycle, then checks that the record list is bound
 * to the static recordAdapter and that the five main buttons are visible.
 */
package com.valrorio.apinstallersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsRecordListAndFiveButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView01);
        assertNotNull(list);
        assertEquals(MainActivity.recordAdapter, list.getAdapter());
        // A button added to the main screen belongs in this array. A missing id makes findViewById
        // return null, and getVisibility then throws.
        int[] buttons = {R.id.addNewApButton, R.id.manageFilesButton, R.id.settingsButton, R.id.emailButton, R.id.aboutButton};
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
        }
    }
}
