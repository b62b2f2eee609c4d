/*
 * Runs Robolectric tests of MainActivity's start and the features reached after it. The start
 * paths covered are: the error dialog when neither a licence nor an expansion file is present, the
 * storage permission answers, the download screen's results and the two accepted expansion-file
 * sizes. The later features are video playback, the locked and purchased 3D models, the rotation
 * control's touch handling and the settings toggles. Shadow recorders such as ShadowToast and
 * ShadowAlertDialog keep only the latest toast or dialog, so they are reset wherever an earlier
 * one could satisfy a later check.
 */
package com.ds410.learnmuscles;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.googleadmob.util.IabHelper;
import com.ds410.learnmuscles.controls.RotateControl;
import com.ds410.learnmuscles.downloader.LearnMuscleDownloaderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's other paths, videos, 3D models, rotation and settings. */
public class AppPathsTest extends StartedApp {
    /**
     * Both permissions are denied and granted together; the rationale flag is set only for the
     * first, which is the one MainActivity is checked to ask for.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Fails unless the latest dialog is still showing and has exactly this title; a dialog shown
     * earlier and then replaced cannot pass.
     */
    static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void unlicensedWithoutExpansionFileRefusedAndOkCloses() {
        MainActivity main = launch();
        AlertDialog error = dialog("Error");
        assertTrue(shadowOf(error).getMessage().toString().contains("Licensing"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so the finish the button triggers has happened
        // before the check.
        idle(0);
        assertTrue(main.isFinishing());
    }

    /** MainActivity asks for storage; the user answers with the given result. */
    private MainActivity answer(int result, boolean rationale) {
        // Cleared first, so the toast checked afterwards can only come from this launch.
        ShadowToast.reset();
        shadowOf(app).denyPermissions(STORAGE);
        // The rationale flag decides which refusal path MainActivity takes: true leads it to
        // close, false leads it to open the app's system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], rationale);
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("permission not asked", asked);
        assertEquals(STORAGE[0], asked.requestedPermissions[0]);
        // The permissions are granted before the result is delivered, so any later permission
        // check agrees with the result passed in.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        // Delivers the answer directly, one result per requested permission, in place of the
        // system dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
        return main;
    }

    @Test
    public void permissionRefusedClosesRefusedForGoodOpensAppSettingsGrantedGoesOn() {
        MainActivity main = answer(PackageManager.PERMISSION_DENIED, true);
        assertEquals("You didn't accept Storage permissions to use", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        main = answer(PackageManager.PERMISSION_DENIED, false);
        assertEquals("You didn't accept Storage permissions to use", ShadowToast.getTextOfLatestToast());
        // With the rationale flag off, the refusal opens this app's details page in system
        // settings, which the package URI identifies.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // Granted in the system dialog: the expansion file is checked (none here: the licence check refuses).
        ShadowAlertDialog.reset();
        answer(PackageManager.PERMISSION_GRANTED, false);
        dialog("Error");
    }

    @Test
    public void licensedWithoutExpansionFileDownloadsAndActsOnTheResult() throws Exception {
        // The preferences are handed in first; setIsLicensed writes through the static field,
        // which would otherwise be null.
        ApplicationSettings.setSharedPreferences(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE));
        ApplicationSettings.setIsLicensed(true);
        MainActivity main = launch();
        LearnMuscleDownloaderActivity download = follow(main, LearnMuscleDownloaderActivity.class);
        // The download screen has already finished here with no result Intent, which is its
        // failure case; delivering that result gives MainActivity's error dialog.
        assertTrue("download still running", download.isFinishing());
        assertNull(shadowOf(download).getResultIntent());
        shadowOf(main).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), null);
        dialog("Error");

        // A finished download: the file in place and an Intent back -> extraction, then MainActivity restarts.
        placeObb();
        shadowOf(main).receiveResult(download.getIntent(), Activity.RESULT_OK, new Intent());
        Intent restart = waitForStart(main);
        assertNotNull("no restart", restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(VIDEOS.length, externalFile("Android/data/<package>/videos").list().length);
    }

    @Test
    public void expansionFileAcceptedOnlyAtItsTwoSizes() throws Exception {
        File obb = placeObb();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(1000);
        }
        launch();
        assertFalse("wrong-size file kept", obb.exists());
        dialog("Error");

        // The other accepted size: the zip at the end of a file of 161422266 bytes.
        placeObb();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            byte[] tail = new byte[4096];
            file.seek(file.length() - tail.length);
            file.readFully(tail);
            file.setLength(161422266L - tail.length);
            file.seek(file.length());
            file.write(tail);
        }
        assertNotNull("not extracted", waitForStart(launch()));
        assertEquals(VIDEOS.length, externalFile("Android/data/<package>/videos").list().length);
    }

    @Test
    public void videoButtonsPlayTheExtractedVideos() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tabVideos).performClick();
        View videos = main.findViewById(R.id.controlVideos);
        assertEquals(View.VISIBLE, videos.getVisibility());
        int[] buttons = {R.id.btnFace, R.id.btnArm, R.id.btnTorso, R.id.btnLeg, R.id.btnNerves, R.id.btnFascia};
        for (int i = 0; i < buttons.length; i++) {
            videos.findViewById(buttons[i]).performClick();
            VideoMediaActivity player = follow(main, VideoMediaActivity.class);
            assertTrue(VIDEOS[i].equalsIgnoreCase(player.getIntent().getStringExtra("Video")));
            File played = new File(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
            assertEquals(externalFile("Android/data/<package>/videos/" + VIDEOS[i] + ".mp4"), played);
            assertTrue(played.exists());
        }
    }

    @Test
    public void modelsLockedUntilPurchasedThenOpenRotation() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tabModel3d).performClick();
        View models = main.findViewById(R.id.controlModels3d);
        View purchase = models.findViewById(R.id.layoutPurchase), list = models.findViewById(R.id.layoutModels3D);
        assertEquals(View.VISIBLE, models.getVisibility());
        models.findViewById(R.id.btnPurchase).performClick(); // billing answers unpaid
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // From here the billing helper reports the 3D feature's product as owned, so the next
        // purchase and resume swap the two layouts.
        IabHelper.setOwnedSku(ApplicationConstant.getModel3DFeatureId());
        models.findViewById(R.id.btnPurchase).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back from the purchase flow
        assertEquals(View.GONE, purchase.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        int[] buttons = {R.id.btnAnkle, R.id.btnFace, R.id.btnHand, R.id.btnKnee, R.id.btnPelvis, R.id.btnShoulder, R.id.btnVertebrae};
        // The ids follow the button order, and btnShoulder opens the model "Rotator".
        String[] ids = {"Ankle", "Face", "Hand", "Knee", "Pelvis", "Rotator", "Vertebrae"};
        Resources res = app.getResources();
        for (int i = 0; i < buttons.length; i++) {
            models.findViewById(buttons[i]).performClick();
            Intent rotation = shadowOf(main).getNextStartedActivity();
            assertEquals(RotationActivity.class.getName(), rotation.getComponent().getClassName());
            assertEquals(ids[i], rotation.getStringExtra("Id"));
            // "TotalImage" is the model's frame count: its last frame exists, one more doesn't.
            int total = rotation.getIntExtra("TotalImage", 0);
            String frame = ids[i].toLowerCase() + "%03d";
            // Frame resources are named by the lower-case id and a three-digit number. For Knee
            // with 200 frames, "knee200" must exist and "knee201" must not; getIdentifier returns
            // 0 for a missing name.
            assertNotEquals(0, res.getIdentifier(String.format(frame, total), "drawable", app.getPackageName()));
            assertEquals(0, res.getIdentifier(String.format(frame, total + 1), "drawable", app.getPackageName()));
        }
        models.findViewById(R.id.btnInstructions).performClick();
        dialog("Instructions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Runs the control's rotation (a real timer) until it rests on a step, for at most 5 s. */
    private static int settle(RotateControl control) throws InterruptedException {
        // A negative step index means the control is between steps. At most 250 rounds of 20 ms
        // are made, which gives the 5 s limit.
        for (int i = 0; i < 250 && control.getCurrentStepIndex() < 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Returns the frame index, not the step index, so callers compare with frame numbers such
        // as 49 or 99.
        return control.getCurrentImageIndex();
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // A trailing odd value has no partner and is ignored; for example, five values give two
        // pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = android.os.SystemClock.uptimeMillis();
        // The event carries no meta or button state, precision 1 on both axes, and zero for
        // device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void rotationTurnsToStepsByItselfAndByDragsAndZooms() throws Exception {
        IabHelper.setOwnedSku(ApplicationConstant.getModel3DFeatureId()); // owned before: restored at start
        MainActivity main = startMain();
        View models = main.findViewById(R.id.controlModels3d);
        assertEquals(View.VISIBLE, models.findViewById(R.id.layoutModels3D).getVisibility());
        models.findViewById(R.id.btnKnee).performClick();
        RotationActivity rotation = follow(main, RotationActivity.class);
        RotateControl control = rotation.findViewById(R.id.controlrotate);
        assertNotNull(((BitmapDrawable) control.imageView.getDrawable()).getBitmap());
        // Knee has 200 frames, and the control first settles on its second step, frame 49.
        assertEquals(49, settle(control)); // Knee: 200 frames, steps 0, 49, 99, 149

        float x = control.getWidth() / 2f, y = control.getHeight() / 2f;
        touch(control, MotionEvent.ACTION_DOWN, x, y);
        // A first MOVE at the press point comes before the drag, so the later moves are measured
        // from it.
        touch(control, MotionEvent.ACTION_MOVE, x, y);
        touch(control, MotionEvent.ACTION_MOVE, x - 30, y);
        Thread.sleep(70); // the control takes a drag step at most every 60 ms
        touch(control, MotionEvent.ACTION_MOVE, x - 60, y);
        int dragged = control.getCurrentImageIndex();
        // A 60-pixel drag to the left must turn forward, but not as far as the next step; after
        // release, the control completes the turn to frame 99.
        assertTrue("drag left didn't turn forward: " + dragged, dragged > 49 && dragged < 99);
        touch(control, MotionEvent.ACTION_UP, x - 60, y);
        assertEquals(99, settle(control));

        // With vertical stepping on, one long swipe up goes back one step.
        control.setIsManipulationYEnable(true);
        touch(control, MotionEvent.ACTION_DOWN, x, y);
        touch(control, MotionEvent.ACTION_MOVE, x, y);
        // Four moves of 30 pixels each make one upward swipe of 120 pixels, which must land
        // exactly one step back, on frame 49.
        for (int d = 30; d <= 120; d += 30) touch(control, MotionEvent.ACTION_MOVE, x, y - d);
        touch(control, MotionEvent.ACTION_UP, x, y - 120);
        assertEquals(49, control.getCurrentImageIndex());

        // Pinch open with two fingers, then a one-finger drag pans the zoomed frame instead of turning it.
        touch(control, MotionEvent.ACTION_DOWN, x - 70, y - 70);
        // Pointer index 1 is packed into the action's upper bits: 1 << 8 = 256, so
        // ACTION_POINTER_DOWN (5) | 256 = 261.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(control, MotionEvent.ACTION_POINTER_DOWN | second, x - 70, y - 70, x + 70, y + 70);
        // The two fingers move apart from 70 to 110 pixels off the center on each axis; this opens
        // the pinch that zooms in.
        for (int d = 70; d <= 110; d += 20) {
            touch(control, MotionEvent.ACTION_MOVE, x - d, y - d, x + d, y + d);
        }
        touch(control, MotionEvent.ACTION_POINTER_UP | second, x - 110, y - 110, x + 110, y + 110);
        touch(control, MotionEvent.ACTION_UP, x - 110, y - 110);
        touch(control, MotionEvent.ACTION_DOWN, x, y);
        touch(control, MotionEvent.ACTION_MOVE, x, y);
        touch(control, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(control, MotionEvent.ACTION_UP, x - 40, y);
        // Once zoomed in, the 40-pixel one-finger drag pans the image, so the frame stays at 49.
        assertEquals(49, control.getCurrentImageIndex());
    }

    @Test
    public void settingsTogglesShowAndSaveAtOnceAndDoneCloses() throws Exception {
        MainActivity main = startMain();
        // Voice is stored as false before the screen opens, so the toggle must show it; the other
        // two toggles show their default of true.
        ApplicationSettings.setVoice(false);
        main.findViewById(R.id.ivSetting).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        ToggleButton auto = settings.findViewById(R.id.tgAutoVoice), voice = settings.findViewById(R.id.tgVoice),
                instructions = settings.findViewById(R.id.tgInstructions);
        assertTrue(auto.isChecked());
        assertFalse(voice.isChecked());
        assertTrue(instructions.isChecked());
        auto.performClick();
        voice.performClick();
        instructions.performClick();
        // Each click saves at once, so the stored values have flipped before Done is pressed.
        assertFalse(ApplicationSettings.getAutoVoice());
        assertTrue(ApplicationSettings.getVoice());
        assertFalse(ApplicationSettings.getInstructions());
        settings.findViewById(R.id.btnDoneSettings).performClick();
        assertTrue(settings.isFinishing());
    }
}
