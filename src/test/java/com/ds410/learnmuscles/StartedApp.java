package com.ds410.learnmuscles;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.googleadmob.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: MainActivity from the launcher intent, the storage permission
 * granted and the expansion file in place as Play leaves it; then follows the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
    static final String[] VIDEOS = {"face", "arm", "torso", "leg", "nerves", "fascia"};
    Application app;
    final Map<Activity, ActivityController<?>> opened = new HashMap<>();

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone plays raw resources; Robolectric's player needs to be told about the media.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void noPurchase() {
        IabHelper.setOwnedSku(null);
    }

    File externalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path.replace("<package>", app.getPackageName()));
    }

    /** An expansion file of an accepted size: sparse, ending in a zip with the six videos. */
    File placeObb() throws Exception {
        File obb = externalFile("Android/obb/<package>/" + ApplicationConstant.getObbFileName());
        obb.getParentFile().mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("videos/"));
            for (String video : VIDEOS) {
                zip.putNextEntry(new ZipEntry("videos/" + video + ".mp4"));
                zip.write(("video " + video).getBytes());
            }
        }
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(161423360L - bytes.size());
            file.seek(file.length());
            file.write(bytes.toByteArray());
        }
        return obb;
    }

    MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the activity has started another one (or gives up). */
    Intent waitForStart(Activity activity) {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            idle(50);
            SystemClock.sleep(10);
        }
        return null;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The videos are extracted, MainActivity restarts and shows the main screen. */
    MainActivity startMain() throws Exception {
        placeObb();
        Intent restart = waitForStart(launch());
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMain).getVisibility());
        return main;
    }

    /** Opens the activity that the given one started last, with its intent. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        opened.put(next.get(), next);
        idle(0);
        return next.get();
    }

    /** Leaves a screen that follow opened, as back does: it finishes and is destroyed. */
    void back(Activity activity) {
        activity.finish();
        opened.get(activity).pause().stop().destroy();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tap target of a muscle list's row (MuscleAdapter builds each row once and keeps it). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list).findViewById(R.id.layoutItem);
    }

    /** A tap at the given percentages of the view's size. */
    static void tap(View view, double xPercent, double yPercent) {
        float x = (float) (view.getWidth() * xPercent / 100), y = (float) (view.getHeight() * yPercent / 100);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
