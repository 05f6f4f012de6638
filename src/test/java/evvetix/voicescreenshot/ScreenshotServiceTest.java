/*
 * Runs ScreenshotService end to end through the activity. startCapture clicks Start, returns an
 * accepted consent from a fake projection, and passes every started intent to a single service
 * built on the first one, so later mode and stop intents reach that same instance. Native graphics
 * and the image shadows let showFrame put a real red and blue bitmap behind the reader surface, so
 * saved JPEGs can be checked pixel by pixel. The tests cover tap counts, the bubble, voice words,
 * the delete action and shutdown. They read the service's private fields by reflection.
 */
package evvetix.voicescreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import evvetix.voicescreenshot.Activity.ScreenCaptureImageActivity;
import evvetix.voicescreenshot.stubs.FakeMediaProjection;
import evvetix.voicescreenshot.stubs.FakeSound;
import evvetix.voicescreenshot.stubs.ShadowScreenImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowImageReader.class, ShadowScreenImage.class})
public class ScreenshotServiceTest {
    private Application app;
    private ScreenCaptureImageActivity activity;
    private FakeMediaProjection projection;
    private ServiceController<ScreenshotService> controller;
    private ScreenshotService service;
    // Counts onStartCommand calls across one test, so every delivered intent gets a new, rising
    // start id.
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs the sound fake for this resource, so the capture test can check
        // FakeSound.lastPlayer.
        FakeSound.install(app, R.raw.button);
        // FileProvider keeps each authority's roots for the process; every test has its own folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A fresh activity per test; controller and service stay null until the first intent is
        // delivered.
        activity = Robolectric.buildActivity(ScreenCaptureImageActivity.class).setup().get();
    }

    /** Start, an accepted consent, and the service that it starts, as the app joins them. */
    private void startCapture() {
        ShadowActivity shadowActivity = shadowOf(activity);
        activity.findViewById(R.id.startButton).performClick();
        projection = new FakeMediaProjection();
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, projection.consentData());
        deliverStartedIntents();
    }

    /** Hands each intent that the app started to the service, as the host does. */
    private void deliverStartedIntents() {
        Intent intent;
        // Drains the queue of started services in order. The first intent builds and creates the
        // service; each intent, including that first one, is then passed to onStartCommand by
        // hand, since the shadow only records started services.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (controller == null) {
                controller = Robolectric.buildService(ScreenshotService.class, intent).create();
                service = controller.get();
            }
            service.onStartCommand(intent, 0, ++startId);
            // Runs the work each command posted before the next intent is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void chooseMode(int id) {
        // Clicking a mode queues the bubble and voice intents, which are delivered at once.
        activity.findViewById(id).performClick();
        deliverStartedIntents();
    }

    /** Sets a screen, its left half red and its right half blue, and posts it as a frame. */
    private Point showFrame() {
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // For a screen 320 wide, x 0 to 159 stays red and x 160 to 319 is painted blue by the
        // clipped draw.
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        Canvas canvas = new Canvas(screen);
        canvas.clipRect(size.x / 2, 0, size.x, size.y);
        canvas.drawColor(Color.BLUE);
        // The shadow reports this bitmap as the screen content. Posting an empty canvas on the
        // reader's surface then marks a new frame as ready.
        ShadowScreenImage.screen = screen;
        Surface surface = ((ImageReader) ReflectionHelpers.getField(service, "imageReader")).getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        return size;
    }

    private File[] shots() {
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the folder does not exist yet, which here means no shots.
        return files == null ? new File[0] : files;
    }

    private void touch(View view, int action, long time, float x, float y) {
        // Down time and event time are equal, and metaState is 0. Drag and tap timing comes only
        // from the time arguments.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void tapOutside(int taps) {
        View topView = ReflectionHelpers.getField(service, "topView");
        for (int i = 0; i < taps; i++) {
            // ACTION_OUTSIDE at (5, 5) is how a tap outside the overlay window reaches topView.
            // Each tap uses the current uptime.
            touch(topView, MotionEvent.ACTION_OUTSIDE, SystemClock.uptimeMillis(), 5, 5);
        }
    }

    /** The tap listener times taps by the wall clock, the posted capture by the looper's. */
    private void waitDoubleTapTimeout() throws InterruptedException {
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    @Test
    public void consentStartsTheProjectionIntoTheReaderAndTheChosenNotification() {
        startCapture();
        // The fake must still be valid while capturing, and the virtual display must draw into the
        // reader's surface.
        assertTrue(projection.isValid());
        VirtualDisplay display = ReflectionHelpers.getField(service, "virtualDisplay");
        ImageReader reader = ReflectionHelpers.getField(service, "imageReader");
        assertSame(reader.getSurface(), display.getSurface());
        assertNull(shadowOf(service).getLastForegroundNotification());

        // Destroying and clearing the controller makes the second startCapture build a new service
        // that reads the now-checked foreground box.
        controller.destroy();
        controller = null;
        activity.findViewById(R.id.isForeground).performClick();
        startCapture();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's tap opens the start activity.
        assertEquals(ScreenCaptureImageActivity.class.getName(),
                shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void captureSavesTheFrameAsJpegWithAPublicCopyAndPlaysTheSound() throws Throwable {
        startCapture();
        Point size = showFrame();
        // Captures straight away, without any gesture; the argument is the number that appears in
        // the notification title, as the delete test shows.
        service.captureScreenshot(1);

        File[] shots = shots();
        assertEquals(1, shots.length);
        // The expected name is SCR_, eight digits, underscore, six digits, underscore, any text,
        // then .jpg.
        assertTrue(shots[0].getName().matches("SCR_\\d{8}_\\d{6}_.*\\.jpg"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(shots[0]));
        // The shadow image adds padding to each row, and the expected width includes it, so the
        // saved bitmap keeps those padding pixels.
        assertEquals(size.x + ShadowScreenImage.ROW_PADDING_PIXELS, saved.getWidth());
        assertEquals(size.y, saved.getHeight());
        // Samples at a quarter and three quarters of the width, halfway down. On a 320-wide screen
        // that is x 80, in the red half, and x 240, in the blue half.
        assertClose(Color.RED, saved.getPixel(size.x / 4, size.y / 2));
        assertClose(Color.BLUE, saved.getPixel(size.x * 3 / 4, size.y / 2));

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SmartGestureScreenshot/" + shots[0].getName());
        assertTrue(copy.exists());
        // The first broadcast must be a media scan for the public copy, not for the private file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        assertTrue(FakeSound.lastPlayer.isPlaying());
    }

    // JPEG is lossy, so each channel may differ by up to 15.
    private static void assertClose(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void doubleTapCapturesOnceTheTimeoutHasPassed() throws InterruptedException {
        startCapture();
        showFrame();
        // One tap followed by the full timeout must not capture.
        tapOutside(1);
        waitDoubleTapTimeout();
        assertEquals(0, shots().length);

        tapOutside(2);
        // A double tap must not capture before the timeout, because a third tap could still
        // arrive. It must capture once the timeout has passed.
        assertEquals(0, shots().length);
        waitDoubleTapTimeout();
        assertEquals(1, shots().length);
    }

    @Test
    public void tripleTapCapturesAtOnceAndTwoTapsDoNot() throws InterruptedException {
        startCapture();
        chooseMode(R.id.tripleTap);
        showFrame();
        // In triple mode, two taps and a timeout must give nothing, and the third tap must capture
        // without waiting.
        tapOutside(2);
        waitDoubleTapTimeout();
        assertEquals(0, shots().length);

        tapOutside(3);
        assertEquals(1, shots().length);
    }

    @Test
    public void bubbleDragsCapturesOnDoubleTapAndGoesWithAnotherMode() {
        startCapture();
        chooseMode(R.id.bubbleButton);
        View bubble = ReflectionHelpers.getField(service, "bubbleView");
        assertTrue(bubble.isAttachedToWindow());

        long now = SystemClock.uptimeMillis();
        // The drag moves the bubble 120 right and 50 down. The assertions expect its window to end
        // at (120, 150).
        touch(bubble, MotionEvent.ACTION_DOWN, now, 50, 150);
        touch(bubble, MotionEvent.ACTION_MOVE, now + 20, 170, 200);
        touch(bubble, MotionEvent.ACTION_UP, now + 30, 170, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(120, params.x);
        assertEquals(150, params.y);

        showFrame();
        // The second DOWN, 100 ms after the first, is the double tap, and it must capture before
        // any UP follows.
        touch(bubble, MotionEvent.ACTION_DOWN, now + 100, 60, 60);
        touch(bubble, MotionEvent.ACTION_UP, now + 110, 60, 60);
        touch(bubble, MotionEvent.ACTION_DOWN, now + 200, 60, 60);
        assertEquals(1, shots().length);

        // Switching to another mode must take the bubble window off the screen.
        chooseMode(R.id.doubleTap);
        assertFalse(bubble.isAttachedToWindow());
    }

    private Bundle heard(String... words) {
        // Mirrors the bundle that a recognizer delivers to onResults.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return results;
    }

    @Test
    public void voiceCapturesOnTheWordAndListensAgain() {
        startCapture();
        service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        chooseMode(R.id.voiceButton);
        // Voice mode must mute the music stream, and leaving it must bring back the earlier volume
        // of 5.
        assertEquals(0, service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowSpeechRecognizer recognizer = shadowOf((SpeechRecognizer) ReflectionHelpers.getField(service, "speechRecognizer"));
        Intent listening = recognizer.getLastRecognizerIntent();
        assertNotNull(listening);
        showFrame();

        recognizer.triggerOnResults(heard("hello"));
        assertEquals(0, shots().length);
        // A word that does not trigger capture still restarts listening, which shows up as a new
        // recognizer intent.
        assertNotSame(listening, recognizer.getLastRecognizerIntent());

        listening = recognizer.getLastRecognizerIntent();
        recognizer.triggerOnResults(heard("capture"));
        assertEquals(1, shots().length);
        assertEquals("Capture Screenshot Successfully", ShadowToast.getTextOfLatestToast());
        assertNotSame(listening, recognizer.getLastRecognizerIntent());

        listening = recognizer.getLastRecognizerIntent();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        // A network error must not restart listening, while a no-match error must.
        assertSame(listening, recognizer.getLastRecognizerIntent());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotSame(listening, recognizer.getLastRecognizerIntent());

        chooseMode(R.id.doubleTap);
        assertEquals(5, service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void deleteActionRemovesTheShotAndItsNotification() throws Throwable {
        final ArrayList<Intent> deleted = new ArrayList<>();
        // Registered before capture, so the local "delete" broadcast sent by the delete service is
        // caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent);
            }
        }, new IntentFilter("delete"));
        startCapture();
        showFrame();
        service.captureScreenshot(2);
        File shot = shots()[0];

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is posted with tag "Screenshot" and id 0. Its title is built from the
        // capture argument 2, and its text from the file name.
        Notification notification = shadowOf(manager).getNotification("Screenshot", 0);
        assertEquals(app.getString(R.string.screenshot_notification_title_template, 2),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.screenshot_notification_placeholder_text_template, shot.getName()),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Delete", notification.actions[0].title);

        notification.actions[0].actionIntent.send();
        // Sending the action only queues DeleteScreenshotService. The test builds that service
        // from the queued intent and runs handleIntent on this thread.
        Robolectric.buildIntentService(DeleteScreenshotService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shot.exists());
        assertNull(shadowOf(manager).getNotification("Screenshot", 0));
        assertEquals(1, deleted.size());
    }

    @Test
    public void stopEndsTheServiceItsOverlayProjectionAndRecognizer() throws Exception {
        activity.findViewById(R.id.isForeground).performClick();
        startCapture();
        // The first action of the foreground notification stops the service: it must stop itself
        // and leave the foreground.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        deliverStartedIntents();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());

        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The recognizer and overlay are read before destroy so they can still be checked
        // afterwards.
        SpeechRecognizer recognizer = ReflectionHelpers.getField(service, "speechRecognizer");
        View topView = ReflectionHelpers.getField(service, "topView");
        // onDestroy must detach the overlay, stop the projection, clear virtualDisplay and destroy
        // the recognizer.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(topView.isAttachedToWindow());
        assertFalse(projection.isValid());
        assertNull(ReflectionHelpers.getField(service, "virtualDisplay"));
        assertTrue(shadowOf(recognizer).isDestroyed());
    }
}
