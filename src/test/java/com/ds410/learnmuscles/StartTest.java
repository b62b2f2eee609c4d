/*
 * Checks a first start: with the expansion file placed, startMain waits for MainActivity to
 * restart, then the test checks the videos folder, the hidden splash screen, the five tab labels,
 * the visible locations control and the muscle store's count.
 */
package com.ds410.learnmuscles;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends StartedApp {

    @Test
    public void expansionFileExtractedThenMainScreenWithFiveTabs() throws Exception {
        MainActivity main = startMain();
        // placeObb zips one file per VIDEOS entry, so the folder must hold that many entries.
        assertEquals(VIDEOS.length, externalFile("Android/data/<package>/videos").listFiles().length);
        assertEquals(View.GONE, main.findViewById(R.id.layoutSplashscreen).getVisibility());
        int[] tabs = {R.id.tabLocations, R.id.tabActions, R.id.tabQuizs, R.id.tabVideos, R.id.tabModel3d};
        String[] labels = {"Locations", "Actions", "Quiz", "Videos", "3D Models"};
        // Tabs and labels pair by index; reorder both arrays together.
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(labels[i], ((TextView) main.findViewById(tabs[i])).getText().toString());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.controlLocations).getVisibility());
        assertEquals(138, MainActivity.getMuscleDataStore().getCount());
    }
}
