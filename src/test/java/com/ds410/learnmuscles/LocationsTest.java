/*
 * Runs Robolectric tests of the main screen's tabs and locations map, the page lists, the search
 * screen, the muscle detail screen, the overview rotation and the info screen. Most tests start
 * from startMain and move between screens with follow, each time taking the Activity the previous
 * one started. Expected content is read from MainActivity's muscle store rather than written into
 * the tests. The exception is the first Face muscle, Masseter, which several checks assume.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds410.learnmuscles.controls.RotateControl;
import com.ds410.learnmuscles.core.Muscle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationsTest extends StartedApp {

    /**
     * Reads the adapter's items rather than the visible rows, so it also covers rows scrolled out
     * of view.
     */
    static List<Muscle> items(ListView list) {
        List<Muscle> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((Muscle) list.getAdapter().getItem(i));
        return out;
    }

    /** A horizontal swipe on the view: DOWN, then UP dx pixels away. */
    static void swipe(View v, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(0);
    }

    /** Face region of the locations map, then its first muscle's detail. */
    MuscleDetailActivity faceDetail(MainActivity main) {
        tap(main.findViewById(R.id.layoutLocations), 50, 9);
        ListLocationActivity list = follow(main, ListLocationActivity.class);
        row((ListView) list.findViewById(R.id.lvListLocation), 0).performClick();
        return follow(list, MuscleDetailActivity.class);
    }

    /** Opens the note dialog, types the text and presses the button; returns the dialog's title. */
    static String note(View open, String text, int button) {
        open.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        idle(0);
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void tabShowsItsControlAndIsHighlighted() throws Exception {
        MainActivity main = startMain();
        int[] tabs = {R.id.tabActions, R.id.tabQuizs, R.id.tabVideos, R.id.tabModel3d, R.id.tabLocations};
        int[] controls = {R.id.controlActions, R.id.controlQuizMaker, R.id.controlVideos, R.id.controlModels3d, R.id.controlLocations};
        for (int tapped = 0; tapped < tabs.length; tapped++) {
            main.findViewById(tabs[tapped]).performClick();
            idle(0);
            for (int i = 0; i < tabs.length; i++) {
                assertEquals(i == tapped ? View.VISIBLE : View.GONE, main.findViewById(controls[i]).getVisibility());
                int colour = ((ColorDrawable) main.findViewById(tabs[i]).getBackground()).getColor();
                assertEquals(i == tapped ? Color.argb(69, 255, 255, 255) : Color.TRANSPARENT, colour);
            }
        }
    }

    @Test
    public void locationsMapAndButtonsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        View map = main.findViewById(R.id.layoutLocations);
        tap(map, 50, 9);
        assertEquals("Face", follow(main, ListLocationActivity.class).getIntent().getStringExtra("Page"));
        tap(map, 85, 88);
        follow(main, OverviewActivity.class);
        // A point outside every mapped region starts nothing.
        tap(map, 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        int[] buttons = {R.id.ivInfo, R.id.ivSetting, R.id.ivSearch};
        Class<?>[] screens = {InfoActivity.class, SettingsActivity.class, ListMusclesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void locationListsPageMusclesInPageOrderAndOpensDetail() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.layoutLocations), 50, 9);
        ListLocationActivity list = follow(main, ListLocationActivity.class);
        assertEquals("Face", text(list, R.id.tvTitleListLocation));
        ListView lv = list.findViewById(R.id.lvListLocation);
        List<Muscle> expected = new ArrayList<>(MainActivity.getMuscleDataStore().getByPageSortSpecial("Face"));
        assertFalse(expected.isEmpty());
        // The list must hold the store's page order unchanged; row 0 must read Masseter.
        assertEquals(expected, items(lv));
        assertEquals("Masseter", ((TextView) lv.getChildAt(0).findViewById(R.id.tvItem)).getText().toString());
        row(lv, 1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MuscleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tap on row 1 must pass that row's id and the page, so the detail screen can swipe
        // through the same list.
        assertEquals(expected.get(1).getId(), detail.getStringExtra("Id"));
        assertEquals("Face", detail.getStringExtra("Page"));
    }

    @Test
    public void pageListScrolledToItsEndShowsEveryRowInItsOwnPlace() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.layoutLocations), 50, 9);
        ListView lv = follow(main, ListLocationActivity.class).findViewById(R.id.lvListLocation);
        lv.setSelection(lv.getCount() - 1);
        idle(100);
        // Each row in its own slot (a muscle named twice in a page's order showed its row twice).
        for (int i = 1; i < lv.getChildCount(); i++) {
            assertTrue("row " + (lv.getFirstVisiblePosition() + i) + " not below the one before",
                    lv.getChildAt(i).getTop() > lv.getChildAt(i - 1).getTop());
        }
    }

    @Test
    public void searchListsMusclesByIdWithLetterIndexAndFilters() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.ivSearch).performClick();
        ListMusclesActivity search = follow(main, ListMusclesActivity.class);
        ListView lv = search.findViewById(R.id.lvMuscle);
        ViewGroup index = search.findViewById(R.id.layoutAnphaBeta);
        List<Muscle> all = items(lv);
        assertEquals(MainActivity.getMuscleDataStore().getCount(), all.size());
        List<String> ids = new ArrayList<>(), letters = new ArrayList<>();
        for (Muscle m : all) {
            ids.add(m.getId());
            // The distinct first letters of the sorted ids give the letter index expected in the
            // layout, in the same order.
            if (!letters.contains(m.getId().substring(0, 1))) letters.add(m.getId().substring(0, 1));
        }
        List<String> sorted = new ArrayList<>(ids);
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, ids);
        assertEquals(letters.size(), index.getChildCount());
        for (int i = 0; i < letters.size(); i++) {
            assertEquals(letters.get(i), ((TextView) index.getChildAt(i)).getText().toString());
        }

        ((EditText) search.findViewById(R.id.etSearchMuscle)).setText("Rectus");
        List<Muscle> found = items(lv);
        // The filter must narrow the list without emptying it. Every match contains "Rectus" with
        // that exact case, and all matches share one first letter, so the index keeps one entry.
        assertTrue(found.size() > 1 && found.size() < all.size());
        for (Muscle m : found) assertTrue(m.getName().contains("Rectus"));
        assertEquals(1, index.getChildCount());
        row(lv, 0).performClick();
        // The Intent is peeked and not consumed, so follow can still take it and open the detail
        // screen.
        Intent detail = shadowOf(search).peekNextStartedActivity();
        assertEquals(found.get(0).getId(), detail.getStringExtra("Id"));
        assertEquals(found.get(0).getName(), text(follow(search, MuscleDetailActivity.class), R.id.tvTitle));
    }

    @Test
    public void detailShowsMuscleInfoAudioSwipesWrapAndNotes() throws Exception {
        MuscleDetailActivity detail = faceDetail(startMain());
        Muscle masseter = MainActivity.getMuscleDataStore().getById("Masseter");
        assertEquals("Masseter", text(detail, R.id.tvTitle));
        View image = detail.findViewById(R.id.ivMuscle);
        assertNotNull(((ImageView) image).getDrawable());

        // The audio does not start when the screen opens, only when its button is pressed.
        assertFalse(detail.mMpMuscle.isPlaying());
        detail.findViewById(R.id.btnMuscleAudio).performClick();
        assertTrue(detail.mMpMuscle.isPlaying());

        detail.findViewById(R.id.btnInfoMuscleDetail).performClick();
        // The info button switches between the image and the text panel and renames itself "Image"
        // while the text is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutMuscleInfo).getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        assertEquals("Image", text(detail, R.id.btnInfoMuscleDetail));
        assertEquals(masseter.getAction(), text(detail, R.id.tvMuscleAction));
        assertEquals(masseter.getOrigin(), text(detail, R.id.tvMuscleOrigin));
        assertEquals(masseter.getInsertion(), text(detail, R.id.tvMuscleInsertion));
        assertEquals(masseter.getNerve(), text(detail, R.id.tvMuscleNerve));
        assertEquals(masseter.getComments(), text(detail, R.id.tvMuscleComments));
        detail.findViewById(R.id.btnInfoMuscleDetail).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());

        // Back from the first muscle wraps to the last of the page, forward from there to the first.
        List<Muscle> face = new ArrayList<>(MainActivity.getMuscleDataStore().getByPageSortSpecial("Face"));
        View muscle = detail.findViewById(R.id.layoutMuscle);
        // From Masseter, a swipe of -40 goes back and wraps to the page's last muscle. Two swipes
        // of +40 then move to Masseter and to face[1]. The final -40 returns to Masseter, so the
        // note steps below apply to Masseter.
        swipe(muscle, -40);
        assertEquals(face.get(face.size() - 1).getName(), text(detail, R.id.tvTitle));
        swipe(muscle, 40);
        assertEquals("Masseter", text(detail, R.id.tvTitle));
        swipe(muscle, 40);
        assertEquals(face.get(1).getName(), text(detail, R.id.tvTitle));
        swipe(muscle, 5);
        assertEquals(face.get(1).getName(), text(detail, R.id.tvTitle));
        swipe(muscle, -40);

        ViewGroup notes = detail.findViewById(R.id.layoutNotes);
        assertEquals("Add Note", note(detail.findViewById(R.id.btnMuscleAddNote), "Clench teeth", DialogInterface.BUTTON_POSITIVE));
        // The stored note is checked with contains and later with trim, so any separators added
        // around the text do not matter.
        assertTrue(ApplicationSettings.getNote("Masseter").contains("Clench teeth"));
        assertEquals(1, notes.getChildCount());
        assertEquals("Clench teeth", ((TextView) notes.getChildAt(0)).getText().toString());
        swipe(muscle, 40);
        // Notes belong to each muscle: the next muscle has no rows, and Masseter's row comes back
        // on return.
        assertEquals(0, notes.getChildCount());
        swipe(muscle, -40);
        assertEquals(1, notes.getChildCount());

        // Tapping the note's row opens the dialog as "Edit Note", and the new text replaces the
        // old one in storage and in the row.
        assertEquals("Edit Note", note(notes.getChildAt(0), "Below the cheekbone", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Below the cheekbone", ApplicationSettings.getNote("Masseter").trim());
        assertEquals("Below the cheekbone", ((TextView) notes.getChildAt(0)).getText().toString());

        ShadowMediaPlayer audio = shadowOf(detail.mMpMuscle);
        back(detail);
        // Leaving the screen must release the media player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, audio.getState());
    }

    @Test
    public void overviewTapOpensMuscleAndRotationTurnsToBack() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.layoutLocations), 85, 88);
        OverviewActivity overview = follow(main, OverviewActivity.class);
        RotateControl control = overview.findViewById(R.id.controlrotate);
        assertNotNull(control.imageView.getDrawable());
        // The control's path is the overview001 resource id as a string, and it starts on step 0.
        assertEquals(String.valueOf(R.drawable.overview001), control.getPath());
        assertEquals(0, control.getCurrentStepIndex());

        // On the first overview page, the point (50, 21) maps to Pectoralis Major, which is passed
        // as the "Id" extra.
        tap(control, 50, 21);
        MuscleDetailActivity detail = follow(overview, MuscleDetailActivity.class);
        assertEquals("Pectoralis Major", detail.getIntent().getStringExtra("Id"));
        assertEquals("Pectoralis Major", text(detail, R.id.tvTitle));

        overview.findViewById(R.id.btnRotation).performClick();
        // The rotation runs on the control's timer, so the loop waits at most 100 rounds of 30 ms
        // for step 1.
        for (int i = 0; i < 100 && control.getCurrentStepIndex() != 1; i++) {
            Thread.sleep(30);
            idle(50);
        }
        assertEquals(1, control.getCurrentStepIndex());
        // Page "overview2" now: Gluteus Maximus, where overview1 maps nothing.
        tap(control, 62, 50);
        assertEquals("Gluteus Maximus", follow(overview, MuscleDetailActivity.class).getIntent().getStringExtra("Id"));
    }

    @Test
    public void infoOpensFromInfoAndBackCloses() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.ivInfo).performClick();
        InfoActivity info = follow(main, InfoActivity.class);
        assertTrue(text(info, R.id.tvInfo).contains("tap a region of the body"));
        info.findViewById(R.id.btnBackInfo).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void blankNoteShowsNoRowAndDetailWithoutExtrasFinishes() throws Exception {
        MainActivity main = startMain();
        MuscleDetailActivity detail = faceDetail(main);
        // A blank note confirmed with OK adds no row, and a note cancelled with the negative
        // button is not saved, so Masseter keeps no note text.
        note(detail.findViewById(R.id.btnMuscleAddNote), "   ", DialogInterface.BUTTON_POSITIVE);
        note(detail.findViewById(R.id.btnMuscleAddNote), "Jaw", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.layoutNotes)).getChildCount());
        assertEquals("", ApplicationSettings.getNote("Masseter").trim());

        Intent bare = new Intent(main, MuscleDetailActivity.class);
        // An Intent without extras gives the detail screen nothing to show, so it must already be
        // finishing after setup.
        assertTrue(Robolectric.buildActivity(MuscleDetailActivity.class, bare).setup().get().isFinishing());
    }
}
