/*
 * Tests the rules under the screens directly: stores built from the XML assets, quiz building and
 * grading, map hit tests, the stream provider, rotation stepping and favorites toggling. provider
 * wires a DataStreamProvider to the app's assets, files directory and external data path. The
 * muscle, map and action stores are built on top of that provider. The favorites test instead
 * drives MuscleAdapter and the quiz maker's dialog through the running app, with
 * ApplicationSettings as their shared state.
 */
package com.ds410.learnmuscles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ds410.learnmuscles.adapter.MuscleAdapter;
import com.ds410.learnmuscles.controls.RotateControl;
import com.ds410.learnmuscles.core.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;
import java.util.function.Function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on, on the real assets, joined as MainActivity.NavigationRunnable joins them. */
public class RulesTest extends StartedApp {

    /**
     * Sets the provider's fields by hand: the asset manager, the internal files directory, and a
     * path under external storage named after the package.
     */
    DataStreamProvider provider() {
        DataStreamProvider p = new DataStreamProvider();
        p.mAssetManager = app.getAssets();
        p.mFilesDir = app.getFilesDir();
        p.mPath = Environment.getExternalStorageDirectory() + "/Android/data/" + app.getPackageName() + "/";
        return p;
    }

    MuscleDataStore muscles() {
        return new MuscleDataStore("data/Muscles.xml", provider());
    }

    /**
     * A set of question ids; a repeated question shrinks it, so comparing its size with the
     * question count proves the questions are distinct.
     */
    static Set<String> ids(IQuiz quiz) {
        Set<String> ids = new HashSet<>();
        for (QuizQuestion q : quiz.getQuestions()) ids.add(q.getId());
        return ids;
    }

    @Test
    public void muscleQuizAsksTheLocationsMusclesWithTheTopicsFieldAmongFourDistinctAnswers() {
        MuscleDataStore store = muscles();
        // Maps each topic to the Muscle field that holds its single correct answer; Name Spell
        // uses the name too.
        Map<String, Function<Muscle, String>> topics = new LinkedHashMap<>();
        topics.put("Name", Muscle::getName);
        topics.put("Name Spell", Muscle::getName);
        topics.put("Action", Muscle::getAction);
        topics.put("Origin", Muscle::getOrigin);
        topics.put("Insertion", Muscle::getInsertion);
        for (Map.Entry<String, Function<Muscle, String>> topic : topics.entrySet()) {
            // "All" as the number asks every Arm muscle: 47, each once, each from the Arm page.
            MuscleQuiz quiz = new MuscleQuiz(store, topic.getKey(), "Arm", "All");
            assertEquals(47, quiz.getTotalQuestion());
            assertEquals(47, ids(quiz).size());
            for (QuizQuestion q : quiz.getQuestions()) {
                Muscle m = store.getById(q.getId());
                assertEquals("Arm", m.getPages());
                assertEquals(topic.getKey(), Collections.singletonList(topic.getValue().apply(m)), q.getCorrectAnswers());
                // Every question has four distinct choices that include the correct one.
                assertEquals(4, q.getAnswers().size());
                assertEquals(4, new HashSet<>(q.getAnswers()).size());
                assertTrue(q.getAnswers().containsAll(q.getCorrectAnswers()));
            }
        }
        // A number of "10" caps a Leg quiz at ten questions, all from Leg.
        MuscleQuiz ten = new MuscleQuiz(store, "Origin", "Leg", "10");
        assertEquals(10, ten.getQuestions().size());
        for (String id : ids(ten)) assertEquals("Leg", store.getById(id).getPages());
        // All locations with All gives 138, the same count as the store's empty search.
        assertEquals(138, ids(new MuscleQuiz(store, "Name", "All", "All")).size());

        // Favorites: every distinct known id is asked, whatever the number chosen.
        ApplicationSettings.setSharedPreferences(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE));
        List<String> face = new ArrayList<>();
        for (Muscle m : store.getByPage("Face")) face.add(m.getId());
        // Favorites hold the Face ids, then the unknown id "Nope", then the first Face id again.
        // The quiz still asks 22, the distinct known ids, and ignores the chosen 10.
        ApplicationSettings.setFavorites(String.join(";", face) + ";Nope;" + face.get(0));
        MuscleQuiz favorites = new MuscleQuiz(store, "Action", "Favorites", "10");
        assertEquals(22, favorites.getTotalQuestion());
        assertEquals(new HashSet<>(face), ids(favorites));
    }

    @Test
    public void quizMatchesOneAnswerIgnoringCaseSeveralExactlyAndScoresUntilGameOver() {
        MuscleQuiz quiz = new MuscleQuiz(muscles(), "Name", "Face", "10");
        QuizQuestion first = quiz.getCurrentQuestion();
        String right = first.getCorrectAnswers().get(0);
        // With one correct answer, matching ignores case but not extra characters.
        assertTrue(quiz.isCorrect(right.toUpperCase()));
        assertFalse(quiz.isCorrect(right + "x"));
        // The list from getCorrectAnswers is the quiz's own. With two answers, matching becomes
        // exact: "Other" passes, while "other" and the upper-cased name fail.
        first.getCorrectAnswers().add("Other");
        assertFalse(quiz.isCorrect(right.toUpperCase()));
        assertFalse(quiz.isCorrect("other"));
        assertTrue(quiz.isCorrect("Other"));
        List<QuizQuestion> missed = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            assertFalse(quiz.getIsGameOver());
            QuizQuestion q = quiz.getCurrentQuestion();
            // Misses fall at i = 3 and 7, so 8 of 10 are right and the score is 80%.
            boolean miss = i % 4 == 3;
            if (miss) missed.add(q);
            // solve returns whether the answer was right and records the misses in order.
            assertEquals(!miss, quiz.solve(miss ? "wrong" : q.getCorrectAnswers().get(0)));
            quiz.nextQuestion();
        }
        assertTrue(quiz.getIsGameOver());
        assertEquals(8, quiz.getScore());
        assertEquals(80f, quiz.getScorePercent(), 0);
        assertEquals(missed, quiz.getWrongQuestions());
        // Initialize clears the score, the misses and the game-over flag.
        quiz.Initialize(); // Try Again
        assertEquals(0, quiz.getScore());
        assertTrue(quiz.getWrongQuestions().isEmpty());
        assertFalse(quiz.getIsGameOver());
    }

    @Test
    public void mapHitTestWidensRegionsByTheMarginAndLooksOnlyAtItsPage() {
        MapInfoDataStore maps = new MapInfoDataStore("data/MapInfo.xml", provider());
        // Face: X 38, Y 2, Width 24, Height 14 on "locations".
        assertEquals("Face", maps.GetMapInfoByHitTest(37.995, 1.995, "locations").getId());
        assertEquals("Face", maps.GetMapInfoByHitTest(62.005, 16.005, "locations").getId());
        assertNull(maps.GetMapInfoByHitTest(37.98, 9, "locations"));
        assertNull(maps.GetMapInfoByHitTest(50, 16.02, "locations"));
        // One point, three pages: each page answers with its own region.
        assertEquals("Arm", maps.GetMapInfoByHitTest(19, 35, "locations").getId());
        assertEquals("Biceps Brachii", maps.GetMapInfoByHitTest(19, 35, "overview1").getId());
        assertEquals("Triceps", maps.GetMapInfoByHitTest(19, 35, "overview2").getId());
    }

    @Test
    public void storesSearchByIdOrNameListPagesInTheirOrderAndActionsByType() {
        MuscleDataStore store = muscles();
        // Search matches a case-sensitive substring of the id or the name: nine for "Brevis", none
        // for "brevis", all 138 for the empty string.
        Collection<Muscle> brevis = store.search("Brevis");
        assertEquals(9, brevis.size());
        for (Muscle m : brevis) assertTrue(m.getId().contains("Brevis") || m.getName().contains("Brevis"));
        assertTrue(store.search("brevis").isEmpty());
        assertEquals(138, store.search("").size());
        // Page lookup ignores case: "ARM" finds the 47 Arm muscles.
        Collection<Muscle> arm = store.getByPage("ARM");
        assertEquals(47, arm.size());
        for (Muscle m : arm) assertEquals("Arm", m.getPages());

        ActionDataStore actions = new ActionDataStore("data/Actions.xml", provider());
        List<Action> hip = actions.getByType("Hip");
        assertEquals(5, hip.size());
        for (Action a : hip) assertEquals("Hip", a.getType());
        // Muscles involved keep their listed order, and each one resolves in the muscle store.
        assertEquals(Arrays.asList("Triceps", "Anconeus"), actions.getById("Elbow Extension").getMusclesInvolved());
        for (Action a : actions.getAll())
            for (String id : a.getMusclesInvolved()) assertNotNull(a.getId() + ": " + id, store.getById(id));

        // The special sort accepts a lower-case page name and puts Psoas Major and Iliacus first,
        // with Abductor Hallucis at index 39.
        List<Muscle> leg = new ArrayList<>(store.getByPageSortSpecial("leg"));
        assertEquals("Psoas Major", leg.get(0).getId());
        assertEquals("Iliacus", leg.get(1).getId());
        assertEquals("Abductor Hallucis", leg.get(39).getId());
        // Overview has no sorted list. Each body page lists the same muscles as getByPage, with
        // none repeated.
        assertTrue(store.getByPageSortSpecial("Overview").isEmpty());
        for (String page : new String[]{"Arm", "Torso", "Leg", "Face"}) {
            List<Muscle> sorted = new ArrayList<>(store.getByPageSortSpecial(page));
            assertEquals(page, new HashSet<>(store.getByPage(page)), new HashSet<>(sorted));
            assertEquals(page + " lists a muscle twice", sorted.size(), new HashSet<>(sorted).size());
        }
    }

    @Test
    public void streamProviderGivesNothingForMissingAssetsAndReadsBackWrittenText() {
        DataStreamProvider p = provider();
        // A missing asset gives a null stream and empty text; a missing file also reads as empty.
        assertNull(p.GetDataStreamAsset("data/Nope.xml"));
        assertEquals("", p.ReadTextFileAsset("data/Nope.xml"));
        assertTrue(p.ReadTextFileAsset("data/Actions.xml").startsWith("<?xml"));
        assertEquals("", p.ReadTextFile("notes.txt"));
        p.WriteTextFile("notes.txt", "first");
        // A second write replaces the file rather than appending to it.
        p.WriteTextFile("notes.txt", "Biceps; Triceps");
        assertEquals("Biceps; Triceps", p.ReadTextFile("notes.txt"));
    }

    /** rotateTo takes one move per 60 ms of wall-clock time (and none in a minute's first 60 ms). */
    static void turn(RotationImageView view, float degrees) throws InterruptedException {
        // Sleeps past the 60 ms move interval so this rotateTo takes effect.
        Thread.sleep(70);
        // Second 0 of a minute contains the first 60 ms, so the whole second is skipped.
        if (Calendar.getInstance().get(Calendar.SECOND) == 0) Thread.sleep(1000);
        view.rotateTo(degrees);
    }

    @Test
    public void rotationTurnsThreeToSixFramesAndStepsLandOnTheNeighbouringAnchors() throws Exception {
        RotateControl hand = new RotateControl(app); // as RotationActivity sets up Hand (300 frames)
        // 300 frames with six anchor steps at frames 0, 49, 99, 149, 199 and 249.
        hand.initialize(R.drawable.hand001, 300, new int[]{0, 49, 99, 149, 199, 249}, null);
        assertEquals(0, hand.getCurrentStepIndex());
        // 9° moves the most a turn allows, six frames: frame 0 goes to 6. Frame 6 is off every
        // anchor, so the step index is -1.
        turn(hand, 9);
        assertEquals(6, hand.getCurrentImageIndex());
        assertEquals(-1, hand.getCurrentStepIndex());
        // Off an anchor, the next step is the first anchor above: 6 goes to 49.
        hand.goToNextStep();
        assertEquals(49, hand.getCurrentImageIndex());
        assertEquals(1, hand.getCurrentStepIndex());
        // -1.4° moves the fewest frames a turn allows, three: 49 goes to 46. The previous step is
        // then 0.
        turn(hand, -1.4f);
        assertEquals(46, hand.getCurrentImageIndex());
        hand.goToPreviousStep();
        assertEquals(0, hand.getCurrentImageIndex());
        // Turning back from frame 0 wraps: -9° gives 300 - 6 = 294. A 0.5° turn moves nothing.
        turn(hand, -9);
        assertEquals(294, hand.getCurrentImageIndex());
        turn(hand, 0.5f);
        assertEquals(294, hand.getCurrentImageIndex());
        // From 294 the previous anchor is 249, step 5. Turning 3° past it, the next step wraps
        // round to 0.
        hand.goToPreviousStep();
        assertEquals(5, hand.getCurrentStepIndex());
        turn(hand, 3);
        hand.goToNextStep();
        assertEquals(0, hand.getCurrentImageIndex());
        // Resting on a step, each goes on to the neighbouring step, round the ends too.
        hand.goToPreviousStep();
        assertEquals(249, hand.getCurrentImageIndex());
        hand.goToNextStep();
        hand.goToNextStep();
        hand.goToNextStep();
        assertEquals(99, hand.getCurrentImageIndex());
    }

    /** The row of the muscle in the favorites list (MuscleAdapter builds it once and keeps it). */
    static View row(MuscleAdapter adapter, ListView list, String id) {
        // Passes no recycled view; the adapter returns the row it already built for that muscle.
        for (int i = 0; i < adapter.getCount(); i++)
            if (((Muscle) adapter.getItem(i)).getId().equals(id)) return adapter.getView(i, null, list);
        // An id not in the adapter fails the test.
        throw new AssertionError(id);
    }

    static void toggle(MuscleAdapter adapter, ListView list, String id) {
        row(adapter, list, id).findViewById(R.id.layoutItem).performClick();
    }

    static int color(MuscleAdapter adapter, ListView list, String id) {
        return ((TextView) row(adapter, list, id).findViewById(R.id.tvItem)).getCurrentTextColor();
    }

    /**
     * Returns the latest dialog even if this click opened none, so the same object coming back
     * means no new dialog.
     */
    AlertDialog start(MainActivity main) {
        main.findViewById(R.id.btnStart).performClick();
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void favoritesToggleInSelectionOrderAndTheQuizMakerCountsDistinctKnownIds() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tabQuizs).performClick();
        idle(0);
        // As Quit "add" leaves them after two quizzes: a repeat and an id no muscle has.
        ApplicationSettings.setFavorites("Masseter;Triceps;Masseter;Nope;Soleus");
        main.findViewById(R.id.rbLocationFavorites).performClick();
        ListFavoritesActivity favorites = follow(main, ListFavoritesActivity.class);
        ListView list = favorites.findViewById(R.id.lvListFavorites);
        MuscleAdapter adapter = (MuscleAdapter) list.getAdapter();
        // The adapter drops the repeated id and the unknown id, keeping the first occurrences in
        // order.
        assertEquals("Masseter;Triceps;Soleus", adapter.getStringSelected());
        // Three known favorites are too few, so Start shows the dialog instead.
        AlertDialog dialog = start(main);
        assertTrue(dialog.isShowing());
        assertEquals("Not enough favorites!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Adding appends at the end and removing drops the id: Triceps leaves, Biceps Brachii
        // joins last.
        toggle(adapter, list, "Biceps Brachii");
        toggle(adapter, list, "Triceps");
        assertEquals("Masseter;Soleus;Biceps Brachii", ApplicationSettings.getFavorites());
        assertEquals(Color.RED, color(adapter, list, "Biceps Brachii"));
        assertEquals(Color.WHITE, color(adapter, list, "Triceps"));
        // Still three favorites, so another new dialog opens.
        AlertDialog second = start(main);
        assertNotSame(dialog, second);
        assertTrue(second.isShowing());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A fourth favorite lets Start open the text quiz without any new dialog.
        toggle(adapter, list, "Triceps");
        assertEquals("Masseter;Soleus;Biceps Brachii;Triceps", ApplicationSettings.getFavorites());
        assertSame(second, start(main));
        assertEquals(QuizTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Toggling every saved id empties the favorites.
        for (String id : ApplicationSettings.getFavorites().split(";")) toggle(adapter, list, id);
        assertEquals("", ApplicationSettings.getFavorites());
    }
}
