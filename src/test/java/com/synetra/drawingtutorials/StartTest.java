/*
 * Checks through AppTest's helpers that the home list holds two entries, Flower first, and that
 * opening entry 1 passes position 1 in its intent and shows House with counter 0/2.
 */
package com.synetra.drawingtutorials;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherListsTheTutorialsAndATapOpensThatTutorial() {
        ListView list = homeList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Flower", list.getAdapter().getItem(0));

        Detail detail = open(1).get();
        assertEquals(1, detail.getIntent().getIntExtra("EXTRA_position", -1));
        assertEquals("House", detail.titleText.getText().toString());
        assertEquals("0/2", detail.counterText.getText().toString());
    }
}
