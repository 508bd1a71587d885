/*
 * Drives MainActivity under Robolectric and checks it through its views, through shadows and
 * through private fields read by reflection: the menu, the hundred laser rows and their locks, the
 * brightness slider, the video unlock dialogs, the camera preview and torch, the laser sound, ads,
 * back navigation and pause and resume. Every test begins with start, directly or through
 * startWithLaserOn, which builds a fresh activity and idles the main looper. Unlocks persist
 * through SFun, so keys written before a second start are read by the new activity.
 */
package com.valroro.lasercat.hundred.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs StoppingSoundPool as the SoundPool shadow for every test here, so stop calls made by
 * the activity are recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StoppingSoundPool.class)
public class MainActivityTest {

    /** Robolectric's SoundPool, which also keeps the streams that were stopped. */
    @Implements(SoundPool.class)
    public static class StoppingSoundPool extends ShadowSoundPool {
        /**
         * Stream ids in the order stop was called; the tests expect exactly [1] after the laser
         * has been switched off once.
         */
        final List<Integer> stopped = new ArrayList<>();

        /**
         * Replaces stop so the call only records its id.
         */
        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }
    }

    /**
     * Kept from the latest start so the lifecycle test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Reports a camera flash before any activity starts, so the pointer can switch the torch; one
     * test turns the feature off again later.
     */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * setup runs create, start, postCreate, resume and visible; the idle then runs work posted to
     * the main looper, such as the delayed preview start the pause test waits for.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Advances the main looper clock by 500 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Opens the list, picks row 0 (id 211, which has no lock), then presses the pointer, so the
     * laser, its looping sound and the torch are all on.
     */
    private void startWithLaserOn() {
        start();
        view(R.id.button1_start).performClick();
        view(211).performClick();
        view(R.id.pointer).performClick();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private Camera camera() {
        // Reads CameraView's private mCam field; it is null while the activity is paused.
        return ReflectionHelpers.getField(view(R.id.camera), "mCam");
    }

    private String flashMode() {
        return camera().getParameters().getFlashMode();
    }

    private StoppingSoundPool sound() {
        // The activity's private SoundPool from field sp, as the recording shadow installed by the
        // class annotation.
        return Shadow.extract(ReflectionHelpers.getField(activity, "sp"));
    }

    private int laserPicture() {
        // Resource id the laser ImageView's drawable was made from, which tells which laser
        // picture the chosen row set.
        return shadowOf(((ImageView) view(R.id.laser)).getDrawable()).getCreatedFromResId();
    }

    private void touchSlider(float x) {
        // A single ACTION_DOWN at x on the slider track, with y fixed at 10; no move or up event
        // follows.
        view(R.id.slider_back).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /**
     * Clicks a button of the most recently shown alert dialog and idles, returning that dialog so
     * the caller can read its message; with no dialog shown this throws a NullPointerException.
     */
    private AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void startsWithMenuRowsCameraAndSavedUnlocks() {
        start();
        // The window must be fullscreen and the orientation locked to portrait.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, visibility(R.id.menu));
        assertEquals(View.INVISIBLE, visibility(R.id.choose));
        ViewGroup rows = (ViewGroup) view(R.id.linearChoose);
        // The first 50 rows have two children, the other 50 a third one, a lock overlay with ids
        // from 1337 up; for example row 52 has id 263 and lock 1339.
        assertEquals(100, rows.getChildCount());
        for (int i = 0; i < 100; i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            assertEquals(i < 50 ? 2 : 3, row.getChildCount());
            assertEquals(i + 211, row.getChildAt(0).getId());
            if (i >= 50) {
                View lock = row.getChildAt(2);
                assertEquals(1337 + i - 50, lock.getId());
                assertEquals(View.VISIBLE, lock.getVisibility());
                assertEquals(60, ((RelativeLayout.LayoutParams) lock.getLayoutParams()).leftMargin);
            }
        }
        // The camera opened at start previews into the CameraView's own surface holder.
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(((CameraView) view(R.id.camera)).getHolder(), shadowOf(camera()).getPreviewDisplay());

        // Keys written here must be read by a second activity: cat3 hides lock 1340 of row 53
        // while lock 1341 stays, and cat50 hides the slider lock so a touch at 300 moves the knob
        // without any dialog.
        SFun settings = new SFun(activity);
        settings.setVar("cat3", "1");
        settings.setVar("cat50", "1");
        start();
        assertEquals(View.INVISIBLE, visibility(1340));
        assertEquals(View.VISIBLE, visibility(1341));
        assertEquals(View.INVISIBLE, visibility(R.id.lock));
        touchSlider(300);
        assertEquals(300, view(R.id.slider).getX(), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startButtonShowsListAndAnAdEveryOtherPress() {
        start();
        final int[] fallbackAds = {0};
        // Replaces the fallback network with a counter, so the test sees when the Wazz ad could
        // not be used.
        activity.adV = new GAdv(activity) {
            @Override
            public void showAD(int type) {
                fallbackAds[0]++;
            }
        };
        // The first press uses the loaded Wazz ad, the second shows no ad, and the third shows one
        // again; with the Wazz ad still not ready it goes to the fallback.
        assertTrue(activity.wazzAdvertising.isAdReady());
        view(R.id.button1_start).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.menu));
        assertEquals(View.VISIBLE, visibility(R.id.choose));
        assertFalse(activity.wazzAdvertising.isAdReady());
        assertEquals(0, fallbackAds[0]);
        view(R.id.button1_start).performClick();
        assertEquals(0, fallbackAds[0]);
        view(R.id.button1_start).performClick();
        assertEquals(1, fallbackAds[0]);
    }

    @Test
    public void moreButtonOpensTheStoreOrElseTheWeb() {
        start();
        view(R.id.button2_more).performClick();
        // Without a handler check the first click starts the market search; %26 stays encoded in
        // the data string.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:Example %26 Studio", market.getDataString());

        String web = "http://play.google.com/store/search?q=pub:Example %26 Studio";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web address only and makes Robolectric refuse intents no
        // activity resolves, so the market intent fails and the activity falls back to the web
        // search.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        view(R.id.button2_more).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void freeRowShowsItsLaserAndPointerSwitchesLaserSoundAndTorch() {
        start();
        view(R.id.button1_start).performClick();
        // Choosing row 15 hides the list, shows the surface and sets picture l_1_; the click on
        // row 1 is delivered directly although the list is hidden, and swaps the picture to l_2_.
        view(211 + 15).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.surface));
        assertEquals(View.INVISIBLE, visibility(R.id.choose));
        assertEquals(R.drawable.l_1_, laserPicture());
        view(211 + 1).performClick();
        assertEquals(R.drawable.l_2_, laserPicture());

        // First pointer press: the laser shows with an animation, its sound plays with loop -1,
        // which repeats without end, and the flash goes to torch.
        view(R.id.pointer).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.laser));
        assertNotNull(view(R.id.laser).getAnimation());
        assertEquals(-1, sound().getResourcePlaybacks(R.raw.laser).get(0).loop);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        // Second press reverses it: stream 1 is stopped, the laser hides and the flash goes off.
        view(R.id.pointer).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.laser));
        assertEquals(Arrays.asList(1), sound().stopped);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        // With no flash feature reported, a third press must leave the flash off.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        view(R.id.pointer).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void lockedRowAsksForAVideoThenUnlocksItsOwnLaser() {
        start();
        view(R.id.button1_start).performClick();
        // Row 52 is locked, so its click opens a dialog with the video message; Cancel keeps lock
        // 1339 and leaves the surface hidden.
        view(211 + 52).performClick();
        AlertDialog cancelled = answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.video), shadowOf(cancelled).getMessage());
        assertEquals(View.VISIBLE, visibility(1339));
        assertEquals(View.INVISIBLE, visibility(R.id.surface));

        // Each click builds a new dialog; closing one with back must not unlock the row either.
        view(211 + 52).performClick();
        AlertDialog backed = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, backed);
        backed.onBackPressed();
        idle();
        view(211 + 52).performClick();
        // Accepting unlocks the row: lock 1339 hides, key cat2 is saved as "1" and the surface
        // opens with that row's picture l_8_.
        assertNotSame(backed, answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.INVISIBLE, visibility(1339));
        assertEquals("1", new SFun(activity).getVar("cat2"));
        assertEquals(View.VISIBLE, visibility(R.id.surface));
        assertEquals(R.drawable.l_8_, laserPicture());

        // Back to the menu; reset clears the recorded dialogs, so the null check sees only new
        // ones: the unlocked row opens with no dialog, while the slider, still locked, asks with
        // the video2 message.
        activity.onBackPressed();
        ShadowAlertDialog.reset();
        view(211 + 52).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, visibility(R.id.surface));
        touchSlider(300);
        assertEquals(activity.getString(R.string.video2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void brightnessSliderSetsOverlayAndUnlocksItsRightThirdByVideo() {
        start();
        // Both positions fit alpha = (320 - x) / 320: x = 80 gives 240 / 320 = 0.75, and x = 300
        // later gives 20 / 320 = 0.0625.
        touchSlider(80);
        assertEquals(80, view(R.id.slider).getX(), 0);
        assertEquals(0.75f, view(R.id.overlay).getAlpha(), 0.001f);

        // Touches at 300 and 310 fall in the locked part and move nothing; the two touches show
        // only one dialog.
        touchSlider(300);
        touchSlider(310);
        assertEquals(80, view(R.id.slider).getX(), 0);
        assertEquals(0.75f, view(R.id.overlay).getAlpha(), 0.001f);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Accepting hides R.id.lock and stores cat50, after which a touch at 300 is taken.
        assertEquals(activity.getString(R.string.video2), shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage());
        assertEquals(View.INVISIBLE, visibility(R.id.lock));
        assertEquals("1", new SFun(activity).getVar("cat50"));
        touchSlider(300);
        assertEquals(300, view(R.id.slider).getX(), 0);
        assertEquals(20f / 320f, view(R.id.overlay).getAlpha(), 0.001f);
    }

    @Test
    public void backReturnsToMenuSwitchingOffOrLeavesFromMenu() {
        startWithLaserOn();
        // Back from the laser screen returns to the menu and switches all off: laser hidden,
        // stream 1 stopped, flash off, activity still running; a second back from the menu
        // finishes it.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.menu));
        assertEquals(View.INVISIBLE, visibility(R.id.surface));
        assertEquals(View.INVISIBLE, visibility(R.id.laser));
        assertEquals(Arrays.asList(1), sound().stopped);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseReleasesCameraAndResumeBindsItAgain() {
        startWithLaserOn();
        // Kept because camera() reads null once paused.
        Camera open = camera();
        // Pause releases the camera, clears mCam, stops the laser sound and turns the flash off on
        // the camera it releases.
        controller.pause();
        assertTrue(shadowOf(open).isReleased());
        assertNull(camera());
        assertTrue(sound().stopped.contains(1));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, open.getParameters().getFlashMode());

        // A resume followed at once by a pause, then idling, must still leave no camera, so
        // nothing that resume posted may reopen it.
        controller.resume().pause();
        idle();
        assertNull(camera());
        // Resume reopens the camera at once, but its preview starts only when the looper runs the
        // posted work.
        controller.resume();
        assertNotNull(camera());
        assertFalse(shadowOf(camera()).isPreviewing());
        idle();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void cameraViewShotTogglesAndFrontCamera() {
        start();
        CameraView cameraView = (CameraView) view(R.id.camera);
        final Bitmap[] shots = {null};
        cameraView.setCallback(new CameraView.CameraViewCallback() {
            @Override
            public void OnShot(Bitmap b) {
                shots[0] = b;
            }
        });
        // A YUV 4:2:0 frame of 640 x 480: 307200 luma bytes plus 153600 chroma bytes, 460800 in
        // all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Without a prior shot request a preview frame yields no bitmap.
        shadowOf(camera()).invokePreviewCallback(frame);
        assertNull(shots[0]);
        // shot arms the next frame, whose bitmap comes back at the view's size and rotated by 90
        // degrees.
        cameraView.shot();
        shadowOf(camera()).invokePreviewCallback(frame);
        Bitmap shot = shots[0];
        assertEquals(cameraView.getWidth(), shot.getWidth());
        assertEquals(cameraView.getHeight(), shot.getHeight());
        // Robolectric's legacy bitmaps tell how they were made.
        assertTrue(shadowOf(shot).getDescription().contains("post=[rotate 90.0]"));

        // Each toggle switches between camera ids 1 and 0 and restarts the preview.
        cameraView.toggleCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        cameraView.toggleCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // With one camera registered setFrontCamera still opens id 0; once a second one is added
        // it opens id 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        cameraView.setFrontCamera();
        cameraView.resumeCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        cameraView.setFrontCamera();
        cameraView.resumeCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void seeAlsoIsKeptOnTheUiThread() {
        start();
        Runnable action = new Runnable() {
            @Override
            public void run() {
            }
        };
        // The text and action given to the callback are handed to the UI thread; after idling they
        // are in MainActivity's static advStr and advRun, the same Runnable instance, with the
        // image left null.
        activity.onSeeAlsoReceived("more apps", null, action);
        idle();
        assertEquals("more apps", MainActivity.advStr);
        assertSame(action, MainActivity.advRun);
    }
}
