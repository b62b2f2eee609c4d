/*
 * Robolectric tests that drive the app's screens from MainActivity's tabs: the action regions and
 * their lists, action detail into a swipeable muscle detail, the quiz maker, the favorites list,
 * and the text and spell quizzes. Each test starts the main screen, taps widgets and reads back
 * texts, colours, intents, dialogs and ApplicationSettings. The helpers layer on one another:
 * touch feeds a body region, press answers one question and checks its colours, next waits for and
 * taps "tap to continue", and dialog answers the result dialogs. Favorites and the voice switch
 * live in ApplicationSettings, so a choice made on one screen shows up on the next screen within
 * the same test.
 */
package com.ds410.learnmuscles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.ds410.learnmuscles.core.Action;
import com.ds410.learnmuscles.core.Muscle;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actions, action detail, quiz maker, favorites, text quiz and spell quiz. */
public class QuizTest extends StartedApp {
    /**
     * The four answer button ids, in screen order; press relies on every question filling all
     * four.
     */
    static final int[] CHOICES = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};

    /**
     * Starts the main screen, clicks the tab, then idles 100 ms so the tab's content exists before
     * the test reads or touches it.
     */
    MainActivity onTab(int tab) throws Exception {
        MainActivity main = startMain();
        main.findViewById(tab).performClick();
        idle(100);
        return main;
    }

    /**
     * x is a percentage of the view's width and y is fixed at 38% of its height. For example, 14
     * on a 1000 px wide view gives x = 140, y = 0.38 × height. Down time and event time are both
     * now.
     */
    static void touch(View v, int action, double xPercent) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) (v.getWidth() * xPercent / 100), v.getHeight() * .38f, 0));
    }

    /**
     * Reads the text colour of a list row's item label; favorites show as RED and others as WHITE.
     */
    static int color(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvItem)).getCurrentTextColor();
    }

    /** Touches the Elbow region (a phone delivers only the DOWN, as the listener returns false) and picks an action. */
    ActionDetailActivity openElbowAction(MainActivity main, String id) {
        // 14% across the actions picture lands in the Elbow region; 97% lands in no region, as the
        // first test shows.
        touch(main.findViewById(R.id.layoutAction), MotionEvent.ACTION_DOWN, 14);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = list.getListView().getAdapter();
        // Clicks each item whose text equals id, so an id not in the list clicks nothing.
        for (int i = 0; i < items.getCount(); i++) {
            if (id.equals(items.getItem(i))) shadowOf(list).clickOnItem(i);
        }
        return follow(main, ActionDetailActivity.class);
    }

    /**
     * Compares all three counters as one list so a failure shows them together. The expected
     * strings keep their spaces: score "N ", questions asked " N", questions left "N ".
     */
    static void counts(Activity q, String score, String asked, String left) {
        assertEquals(Arrays.asList(score, asked, left),
                Arrays.asList(text(q, R.id.tvScore), text(q, R.id.tvScoreMax), text(q, R.id.tvTotalQuestion)));
    }

    /** Checks the four choices (distinct, one right), presses the right or a wrong one and checks the marks. */
    static void press(QuizTextActivity q, boolean right) {
        // Distinct choice texts; a repeated text makes the later size check fail.
        Set<String> texts = new HashSet<>();
        Button correct = null, pick = null;
        for (int id : CHOICES) {
            Button b = q.findViewById(id);
            texts.add(b.getText().toString());
            // The activity's own IsCorrect decides which button is right, so the test needs no
            // knowledge of the question.
            boolean ok = q.IsCorrect(b.getText().toString());
            if (ok) {
                // A second correct button fails here, so exactly one choice may be right.
                assertNull(correct);
                correct = b;
            }
            // pick ends as the last button whose correctness matches right: the single correct one
            // when right is true, otherwise the last wrong one.
            if (ok == right) pick = b;
        }
        assertEquals(4, texts.size());
        pick.performClick();
        // The correct button turns green whatever was picked; a wrong pick also turns red.
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY), mark(correct));
        if (!right) assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), mark(pick));
        // Straight after an answer, "tap to continue" is still hidden; it appears only after
        // next's one-second wait.
        assertEquals(View.GONE, q.findViewById(R.id.text_tapToContinue).getVisibility());
    }

    /** The colour a quiz puts on an answer button (the button's ripple passes it to its layer). */
    static ColorFilter mark(Button b) {
        // The colour filter sits on layer 0 of the button's LayerDrawable background, not on the
        // background itself.
        return ((LayerDrawable) b.getBackground()).getDrawable(0).getColorFilter();
    }

    /** Waits the second after which "tap to continue" shows, and taps it. */
    static void next(QuizTextActivity q) {
        // Less than a second leaves the prompt GONE and the VISIBLE assertion fails.
        idle(1000);
        View tap = q.findViewById(R.id.text_tapToContinue);
        assertEquals(View.VISIBLE, tap.getVisibility());
        tap.performClick();
    }

    /** Checks the title of the latest dialog (null: any) and presses one of its buttons, if any. */
    static void dialog(String title, int button) {
        // A null title skips the title check and button 0 skips the press; the final 100 ms idle
        // lets the press take effect.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (title != null) assertEquals(title, shadowOf(d).getTitle().toString());
        if (button != 0) d.getButton(button).performClick();
        idle(100);
    }

    /**
     * getNextStartedActivity consumes the next recorded intent, so each call checks a different
     * launch.
     */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void actionRegionListsItsActionsAndOpensTheChosenOne() throws Exception {
        MainActivity main = onTab(R.id.tabActions);
        // 97% across lies outside every region, so no dialog opens.
        touch(main.findViewById(R.id.layoutAction), MotionEvent.ACTION_DOWN, 97); // no region there
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ActionDetailActivity detail = openElbowAction(main, "Forearm Pronation");
        Set<String> listed = new HashSet<>();
        // The action list dialog opened by openElbowAction is still the latest, so its items can
        // be read after the pick.
        Adapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) listed.add((String) items.getItem(i));
        assertEquals(new HashSet<>(Arrays.asList("Elbow Flexion", "Elbow Extension", "Forearm Supination", "Forearm Pronation")), listed);
        // The detail screen gets the chosen action's name as its "Id" extra.
        assertEquals("Forearm Pronation", detail.getIntent().getStringExtra("Id"));
    }

    @Test
    public void actionDetailShowsItsMusclesAndTheirDetailSwipesAmongThem() throws Exception {
        ActionDetailActivity detail = openElbowAction(onTab(R.id.tabActions), "Elbow Flexion");
        Action action = MainActivity.getActionDataStore().getById("Elbow Flexion");
        assertEquals(Arrays.asList(action.getName(), action.getDirection(), action.getInfo()), Arrays.asList(
                text(detail, R.id.tvActionName), text(detail, R.id.tvActionDirection), text(detail, R.id.tvActionInfo)));
        ListView list = detail.findViewById(R.id.lvActionMuscles);
        List<String> ids = action.getMusclesInvolved();
        Set<String> names = new HashSet<>();
        // Elbow Flexion has four muscles, listed in the order of getMusclesInvolved.
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            String name = MainActivity.getMuscleDataStore().getById(ids.get(i)).getName();
            names.add(name);
            assertEquals(name, ((TextView) row(list, i).findViewById(R.id.tvItem)).getText().toString());
        }
        // Opens the second muscle. Its detail also receives the whole id list, which it needs in
        // order to swipe.
        row(list, 1).performClick();
        MuscleDetailActivity muscle = follow(detail, MuscleDetailActivity.class);
        assertEquals(ids.get(1), muscle.getIntent().getStringExtra("Id"));
        assertEquals(ids, muscle.getIntent().getSerializableExtra("ListMuscleId"));
        assertEquals(MainActivity.getMuscleDataStore().getById(ids.get(1)).getName(), text(muscle, R.id.tvTitle));
        Set<String> seen = new HashSet<>();
        View page = muscle.findViewById(R.id.layoutMuscle);
        // Each DOWN at 10% followed by UP at 90% is one swipe. Four swipes must show all four
        // names, so the pages wrap past the end of the list.
        for (int i = 0; i < 4; i++) {
            touch(page, MotionEvent.ACTION_DOWN, 10);
            touch(page, MotionEvent.ACTION_UP, 90);
            idle(0);
            seen.add(text(muscle, R.id.tvTitle));
        }
        assertEquals(names, seen);
    }

    @Test
    public void quizMakerStartsTheChosenQuizOrAsksForFavorites() throws Exception {
        MainActivity main = onTab(R.id.tabQuizs);
        main.findViewById(R.id.btnStart).performClick();
        Intent text = started(main, QuizTextActivity.class);
        // Defaults: topic Name, location All, 10 questions, passed to the quiz as string extras.
        assertEquals(Arrays.asList("Name", "All", "10"), Arrays.asList(text.getStringExtra("Topic"),
                text.getStringExtra("Location"), text.getStringExtra("NumberQuestion")));
        // Choosing Name Spell starts the spell quiz instead of the text quiz.
        main.findViewById(R.id.rbTopicNameSpell).performClick();
        main.findViewById(R.id.rbNumber20).performClick();
        main.findViewById(R.id.btnStart).performClick();
        Intent spell = started(main, QuizSpellActivity.class);
        assertEquals(Arrays.asList("Name Spell", "20"), Arrays.asList(spell.getStringExtra("Topic"), spell.getStringExtra("NumberQuestion")));
        // Choosing the Favorites location opens the favorites list straight away.
        main.findViewById(R.id.rbLocationFavorites).performClick();
        follow(main, ListFavoritesActivity.class);
        // With no favorites, Start launches nothing and asks instead. Its negative button opens
        // the favorites list again.
        main.findViewById(R.id.btnStart).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog("Not enough favorites!", BUTTON_NEGATIVE);
        follow(main, ListFavoritesActivity.class);
    }

    @Test
    public void favoritesToggleRedAreSavedAtOnceAndStartTheFavoritesQuiz() throws Exception {
        MainActivity main = onTab(R.id.tabQuizs);
        main.findViewById(R.id.rbLocationFavorites).performClick();
        ListView list = follow(main, ListFavoritesActivity.class).findViewById(R.id.lvListFavorites);
        // The favorites list shows every muscle in the store.
        assertEquals(MainActivity.getMuscleDataStore().getCount(), list.getCount());
        List<String> ids = new ArrayList<>();
        // Toggles the first five rows on; each turns red at once.
        for (int i = 0; i < 5; i++) {
            ids.add(((Muscle) list.getAdapter().getItem(i)).getId());
            row(list, i).performClick();
            assertEquals(Color.RED, color(list, i));
        }
        // Toggling row 2 again removes it. The saved string keeps the other four ids, joined by
        // ';' in the order they were selected.
        row(list, 2).performClick();
        assertEquals(Color.WHITE, color(list, 2));
        assertEquals(String.join(";", ids.get(0), ids.get(1), ids.get(3), ids.get(4)), ApplicationSettings.getFavorites());
        // Reopening rebuilds the list from the saved string: rows 0, 1, 3 and 4 red; rows 2 and 5
        // white.
        main.findViewById(R.id.rbLocationFavorites).performClick();
        list = follow(main, ListFavoritesActivity.class).findViewById(R.id.lvListFavorites);
        for (int i = 0; i < 6; i++) assertEquals(i == 2 || i == 5 ? Color.WHITE : Color.RED, color(list, i));
        main.findViewById(R.id.btnStart).performClick();
        // Four favorites are enough to start, and the quiz asks exactly those four.
        counts(follow(main, QuizTextActivity.class), "0 ", " 0", "4 ");
    }

    @Test
    public void textQuizGradesCountsPlaysTheMissAndEndsWithTryAgainOrFavorites() throws Exception {
        MainActivity main = onTab(R.id.tabQuizs);
        main.findViewById(R.id.btnStart).performClick(); // All, Name, 10
        QuizTextActivity q = follow(main, QuizTextActivity.class);
        counts(q, "0 ", " 0", "10 ");
        // Each question's audio is the raw resource named after its image plus "audio".
        int audio = q.getResources().getIdentifier(q.getImage() + "audio", "raw", q.getPackageName());
        // A wrong answer makes mMediaPlayer play that audio.
        press(q, false);
        String missed = q.getWrongQuestions().iterator().next().getId();
        ShadowMediaPlayer player = shadowOf(q.mMediaPlayer);
        assertTrue(audio != 0 && audio == player.getSourceResId() && player.getState() == ShadowMediaPlayer.State.STARTED);
        next(q);
        counts(q, "0 ", " 1", "9 ");
        press(q, true);
        next(q);
        counts(q, "1 ", " 2", "8 ");
        // Eight more right answers after the first miss: 9 of 10, so 90%.
        for (int i = 2; i < 10; i++) {
            press(q, true);
            next(q);
        }
        // The positive button (Try Again) restarts the same quiz with the counters back to 0, 0
        // and 10.
        dialog("Your Score : 90%", BUTTON_POSITIVE); // Try Again
        counts(q, "0 ", " 0", "10 ");
        // Second round: only the first answer is wrong, again 90%.
        for (int i = 0; i < 10; i++) {
            press(q, i > 0);
            next(q);
        }
        String missedAgain = q.getWrongQuestions().iterator().next().getId();
        dialog("Your Score : 90%", BUTTON_NEGATIVE); // Quit
        // After Quit a second dialog opens; its neutral button replaces the favorites with the
        // missed questions.
        dialog(null, BUTTON_NEUTRAL); // Replace favorites
        List<String> favorites = new ArrayList<>(Arrays.asList(ApplicationSettings.getFavorites().split(";")));
        assertTrue(favorites.contains(missedAgain));
        // Once both rounds' misses and the empty string are removed, nothing is left, so the saved
        // favorites hold no other id.
        favorites.removeAll(Arrays.asList(missed, missedAgain, ""));
        assertEquals("[]", favorites.toString());
        assertEquals("Replaced favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(q.isFinishing());
    }

    @Test
    public void quizzesPlayNoMissWithVoiceOff() throws Exception {
        MainActivity main = onTab(R.id.tabQuizs);
        // With voice off, neither quiz creates a media player on a miss.
        ApplicationSettings.setVoice(false);
        main.findViewById(R.id.btnStart).performClick();
        QuizTextActivity text = follow(main, QuizTextActivity.class);
        press(text, false);
        assertNull(text.mMediaPlayer);
        main.findViewById(R.id.rbTopicNameSpell).performClick();
        main.findViewById(R.id.btnStart).performClick();
        QuizSpellActivity spell = follow(main, QuizSpellActivity.class);
        ((EditText) spell.findViewById(R.id.etAnswer)).setText("xyz");
        spell.findViewById(R.id.btnCheck).performClick();
        assertNull(spell.mMediaPlayer);
    }

    @Test
    public void spellQuizIgnoresBlankShowsTheMissedNameAndEnds() throws Exception {
        MainActivity main = onTab(R.id.tabQuizs);
        // One favorite is already saved, so the test can later check that adding keeps it.
        ApplicationSettings.setFavorites("Masseter");
        ShadowChoreographer.setPaused(true); // frames wait for the clock, as for a phone's vsync
        main.findViewById(R.id.rbTopicNameSpell).performClick();
        main.findViewById(R.id.btnStart).performClick();
        QuizSpellActivity q = follow(main, QuizSpellActivity.class);
        EditText answer = q.findViewById(R.id.etAnswer);
        Button check = q.findViewById(R.id.btnCheck);
        // A blank answer is not graded, and the button keeps its "Check" label.
        check.performClick(); // blank: nothing graded
        assertEquals("Check", check.getText().toString());
        // The lower-cased name still counts as right; a single correct answer is matched ignoring
        // case.
        answer.setText(q.getQuestion().toLowerCase());
        check.performClick();
        assertEquals(Color.GREEN, answer.getCurrentTextColor());
        // After grading, the same button moves on to the next question.
        check.performClick(); // Continue
        counts(q, "1 ", " 1", "9 ");
        // Saves the name before the wrong answer so it can be compared with the correct answer the
        // screen shows.
        String name = q.getQuestion();
        answer.setText("xyz");
        check.performClick();
        assertEquals(Color.RED, answer.getCurrentTextColor());
        assertEquals(View.VISIBLE, q.findViewById(R.id.text_tapToContinue).getVisibility());
        assertEquals(name, text(q, R.id.tvCorrectAnswer));
        String missed = q.getWrongQuestions().iterator().next().getId();
        // Continuing after a miss hides "tap to continue" again.
        check.performClick();
        assertEquals(View.GONE, q.findViewById(R.id.text_tapToContinue).getVisibility());
        counts(q, "1 ", " 2", "8 ");
        // Counts global layout passes on the root, in a one-element array so the lambda can update
        // it.
        int[] layouts = {0};
        q.findViewById(R.id.layoutRootSpellQuiz).getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        int settled = 0;
        // Advances the paused clock one 10 ms frame at a time for 300 ms and records the count at
        // 100 ms. Any further layouts after that break the equality check.
        for (int ms = 10; ms <= 300; ms += 10) { // frame by frame
            idle(10);
            if (ms == 100) settled = layouts[0];
        }
        assertEquals("the screen lays itself out at every frame", settled, layouts[0]);
        // The remaining eight answers are right: 9 of 10 gives 90%. Each pair of clicks grades,
        // then continues.
        for (int i = 2; i < 10; i++) {
            answer.setText(q.getQuestion());
            check.performClick();
            check.performClick();
        }
        dialog("Your Score : 90%", BUTTON_NEGATIVE); // Quit
        // The positive button of the follow-up dialog adds the missed muscle and keeps the earlier
        // favorite.
        dialog(null, BUTTON_POSITIVE); // Add to favorites
        List<String> favorites = Arrays.asList(ApplicationSettings.getFavorites().split(";"));
        assertTrue(favorites.contains("Masseter") && favorites.contains(missed));
    }

    @Test
    public void locationQuizAsksOnlyThatPagesMusclesCappedByTheNumber() throws Exception {
        MainActivity main = onTab(R.id.tabQuizs);
        // Face with 50: the quiz asks only Face muscles, so its length is the number of Face
        // muscles, which is below 50.
        main.findViewById(R.id.rbLocationFace).performClick();
        main.findViewById(R.id.rbNumber50).performClick();
        main.findViewById(R.id.btnStart).performClick();
        QuizTextActivity q = follow(main, QuizTextActivity.class);
        Set<String> face = new HashSet<>(), asked = new HashSet<>();
        for (Muscle m : MainActivity.getMuscleDataStore().getAll()) if (m.getPages().contains("Face")) face.add(m.getName());
        counts(q, "0 ", " 0", face.size() + " ");
        // As many questions as Face muscles, and the asked names equal the Face set, so each Face
        // muscle is asked exactly once.
        for (int i = 0; i < face.size(); i++) {
            asked.add(q.getQuestion());
            press(q, true);
            next(q);
        }
        assertEquals(face, asked);
        // Only checks the 100% title and leaves the dialog open; the main screen can still start
        // another quiz.
        dialog("Your Score : 100%", 0);
        main.findViewById(R.id.rbLocationArm).performClick();
        main.findViewById(R.id.rbNumber20).performClick();
        main.findViewById(R.id.btnStart).performClick();
        // Arm has more muscles than 20, so the number chosen caps the quiz at 20.
        counts(follow(main, QuizTextActivity.class), "0 ", " 0", "20 ");
    }
}
