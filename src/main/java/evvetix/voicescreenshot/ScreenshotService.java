/*
 * Runs as a started service that takes screenshots through MediaProjection when the user fires the
 * mode saved under the "radioId" preference. The modes are a double or triple tap anywhere, a
 * double tap on a draggable floating bubble, or a spoken command. onCreate builds the overlays, an
 * ImageReader sized to the screen, and the speech recognizer. A startForegroundAction intent then
 * turns the projection permission result into a virtual display that renders into that reader.
 * Each trigger calls captureScreenshot, which copies the newest frame into a Bitmap and hands it
 * to ImageFileWriter and ScreenshotSaver, while onStartCommand switches modes as the service runs.
 */
package evvetix.voicescreenshot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import evvetix.voicescreenshot.Activity.ScreenCaptureImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;

public class ScreenshotService extends Service {
    /**
     * The static starters and the notification's Stop action put these actions on intents, and
     * onStartCommand dispatches on them.
     */
    public static String startForegroundAction = "evvetix.voicescreenshot.action.startforeground";
    public static String stopForegroundAction = "evvetix.voicescreenshot.action.stopforeground";
    public static String bubbleAction = "evvetix.voicescreenshot.action.bubble";
    public static String voiceAction = "evvetix.voicescreenshot.action.voice";
    /**
     * Id passed to startForeground for the ongoing notification.
     */
    public static int notificationId = 101;
    /**
     * Public so VoiceRecognitionListener can reach them; it mutes music through audioManager.
     */
    public SpeechRecognizer speechRecognizer;
    public AudioManager audioManager;
    PreferenceStore preferences;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private Handler handler;
    private WindowManager windowManager;
    private View topView;
    private VirtualDisplay virtualDisplay;
    /**
     * Measured once in onCreate; the ImageReader, the virtual display and the bitmap width in
     * captureScreenshot all rely on these same values.
     */
    private int screenDensity;
    private int screenWidth;
    private int screenHeight;
    private ImageView bubbleView;
    private MediaProjectionManager projectionManager;
    // Music volume from before listening muted it; -1 while it is not muted.
    private int musicVolume = -1;

    /**
     * stopService stops the service by its component whatever action is set, and onDestroy then
     * does the teardown.
     */
    public static void stopCapture(Context context) {

        Intent stopIntent = new Intent(context, ScreenshotService.class);
        stopIntent.setAction(ScreenshotService.startForegroundAction);
        context.stopService(stopIntent);
    }

    public static void startCapture(Context context, Intent mediaProjectionIntent) {
        Intent startIntent = new Intent(context, ScreenshotService.class);
        startIntent.setAction(ScreenshotService.startForegroundAction);
        // Copies the extras of the projection result so that onStartCommand can pass this intent
        // to getMediaProjection.
        startIntent.putExtras(mediaProjectionIntent);
        context.startService(startIntent);
    }

    @SuppressLint("WrongConstant")
    private void showForegroundNotification(Intent mediaProjectionIntent) {
        Intent launchIntent = new Intent(ScreenshotService.this, ScreenCaptureImageActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request codes 103 and 102 keep the open and stop PendingIntents apart.
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(ScreenshotService.this, 103, launchIntent, 0);

        Intent stopIntent = new Intent(ScreenshotService.this, ScreenshotService.class);
        stopIntent.setAction(ScreenshotService.stopForegroundAction);
        PendingIntent pendingStopIntent = PendingIntent.getService(ScreenshotService.this, 102, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(ScreenshotService.this)
                .setContentTitle("Smart Gesture Screenshot")
                .setContentText("Smart Gesture Screenshot")
                .setTicker("Tap to open")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingLaunchIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", pendingStopIntent)
                .setAutoCancel(true)
                .build();
        // Promotes the service to the foreground; the Stop action comes back as
        // stopForegroundAction.
        startForeground(notificationId, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void addBubble() {
        // Guarded so a repeated bubble request does not add the same view twice.
        if (bubbleView.isAttachedToWindow() == false) {
            WindowManager.LayoutParams bubbleLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT
            );


            // Starts at the left edge, 100 px from the top. DragTouchListener then moves the
            // bubble by rewriting x and y on these same params.
            bubbleLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bubbleLayoutParams.x = 0;
            bubbleLayoutParams.y = 100;
            bubbleView.setOnTouchListener(new DragTouchListener(this, windowManager, bubbleLayoutParams));
            windowManager.addView(bubbleView, bubbleLayoutParams);
        }
    }

    public static void startBubble(Context context, Intent modeIntent) {
        Intent bubbleIntent = new Intent(context, ScreenshotService.class);
        bubbleIntent.setAction(ScreenshotService.bubbleAction);
        // The mode intent's extras, including the "radioId" int, decide in onStartCommand whether
        // the bubble is added or removed.
        bubbleIntent.putExtras(modeIntent);
        context.startService(bubbleIntent);
    }

    private void restoreMusicVolume() {
        // A value of -1 means nothing was saved, and resetting to -1 after restoring makes a
        // second call do nothing.
        if (musicVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, AudioManager.FLAG_PLAY_SOUND);
            musicVolume = -1;
        }
    }

    private void stopVoiceListening() {
        restoreMusicVolume();
        if (speechRecognizer != null) {
            // A result that still arrives after this goes through updateVoiceListening, which sees
            // the non-voice mode and stops again instead of restarting.
            speechRecognizer.stopListening();
            Log.d("ScreenShotService-->", "stopVoiceListening");
        }
    }

    public static void startVoice(Context context, Intent modeIntent) {
        Intent voiceIntent = new Intent(context, ScreenshotService.class);
        voiceIntent.setAction(ScreenshotService.voiceAction);
        // The extras must carry "radioId"; any value other than the voice button id stops
        // listening.
        voiceIntent.putExtras(modeIntent);
        context.startService(voiceIntent);
    }

    /**
     * This is also the re-arm point that VoiceRecognitionListener calls after results and errors.
     * In voice mode it restarts free-form recognition and mutes music while listening. In any
     * other mode it restores the music volume from before listening and stops the recognizer.
     */
    public void updateVoiceListening() {
        // The mode is read from preferences on every call, so a mode change takes effect at the
        // next re-arm.
        if (preferences.getInt("radioId", R.id.doubleTap) == R.id.voiceButton) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            speechRecognizer.startListening(intent);
            // Only the first mute saves the level. Later re-arms find music already at 0 and must
            // not overwrite the saved value.
            if (musicVolume < 0)
                musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            Log.d("ScreenShotService-->", "startListening");
        } else {
            stopVoiceListening();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void captureScreenshot(final int shotIndex) throws Throwable {
        Image currentImage = null;
        Bitmap finalImage = null;
        FileOutputStream fos = null;
        boolean saveFailed = false;
        try {
            // Takes the newest frame the virtual display has written and drops older ones. It is
            // null when no new frame has arrived, and then nothing is saved.
            currentImage = imageReader.acquireLatestImage();
            if (currentImage != null) {
                Buffer buffer = null;
                int pixelStride = 0;
                int rowStride = 0;
                int rowPadding = 0;
                try {
                    Image.Plane[] planes = currentImage.getPlanes();
                    buffer = planes[0].getBuffer();
                    pixelStride = planes[0].getPixelStride();
                    rowStride = planes[0].getRowStride();
                    // Rows can be wider than the screen. For a width of 1080 with pixelStride 4
                    // and rowStride 4352, rowPadding is 4352 − 4320 = 32 bytes, so the bitmap is
                    // made 1080 + 32/4 = 1088 px wide and the padding ends up at its right edge.
                    rowPadding = rowStride - pixelStride * screenWidth;
                    finalImage = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
                            screenHeight, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    if (finalImage != null) {
                        finalImage.recycle();
                    }
                    if (currentImage != null) {
                        currentImage.close();
                    }
                } catch (Throwable e) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    if (finalImage != null) {
                        finalImage.recycle();
                    }
                    if (currentImage != null) {
                        currentImage.close();
                    }
                    throw e;
                }
                try {
                    // Copies the raw RGBA bytes straight through, padding included. This lines up
                    // because the bitmap row is exactly rowStride bytes wide.
                    finalImage.copyPixelsFromBuffer(buffer);
                    try {
                        // The JPEG written here is the file that the notification and the delete
                        // action refer to; announceScreenshot also writes a public copy of the
                        // same bitmap.
                        File[] imageFiles = ImageFileWriter.writeJpeg(this,finalImage);
                        ScreenshotSaver.announceScreenshot(this, shotIndex, finalImage,
                                imageFiles[0],imageFiles[1]);

                    }catch (Exception e){
                        e.printStackTrace();
                        // Set only here. Exceptions from reading the frame are caught elsewhere
                        // and leave it false.
                        saveFailed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (fos != null) {
                        fos.close();
                    }
                    if (finalImage != null) {
                        finalImage.recycle();
                    }
                    if (currentImage != null) {
                        currentImage.close();
                    }
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // On the normal path the Bitmap and the Image are released once the files are written.
            if (finalImage != null) {
                finalImage.recycle();
            }
            if (currentImage != null) {
                currentImage.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                fos.close();
            }
            if (finalImage != null) {
                finalImage.recycle();
            }
            if (currentImage != null) {
                currentImage.close();
            }
        } catch (Throwable th) {
            if (fos != null) {
                fos.close();
            }
            if (finalImage != null) {
                finalImage.recycle();
            }
            if (currentImage != null) {
                currentImage.close();
            }
            throw th;
        }

        // The toast appears only in voice mode. The sound plays after every attempt, including
        // when no frame was available, but not when saving the frame failed.
        if (saveFailed) {
            return;
        }
        if (preferences.getInt("radioId", R.id.doubleTap) == R.id.voiceButton) {
            Toast.makeText(this, "Capture Screenshot Successfully", Toast.LENGTH_LONG).show();
        }

        // The player releases itself when playback completes, so each capture creates and frees
        // its own instance.
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.button);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mediaPlayer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; only start intents drive it.
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so projection callbacks and virtual display events posted to
        // it run there.
        handler = new Handler();
        preferences = new PreferenceStore(ScreenshotService.this);
        Log.d("ScreenShotService-->", "onCreate");

        bubbleView = new ImageView(this);
        bubbleView.setImageResource(R.drawable.ic_shortcut_fullscreen);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        topView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.top_view, null);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        // A 1×1 transparent system overlay pinned at the top-left. With FLAG_WATCH_OUTSIDE_TOUCH
        // and FLAG_NOT_TOUCH_MODAL, touches elsewhere on screen reach MultiTapListener as
        // ACTION_OUTSIDE events while still going to the windows underneath.
        WindowManager.LayoutParams topLayoutParams = new WindowManager.LayoutParams(
                1,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT
        );
        topLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        topView.setOnTouchListener(new MultiTapListener(this));
        windowManager.addView(topView, topLayoutParams);

        Display display = windowManager.getDefaultDisplay();
        screenDensity = getResources().getDisplayMetrics().densityDpi;
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Matches the screen size in RGBA_8888, which gives the 4-byte pixels that
        // captureScreenshot reads, and holds at most two images at once.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);


        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // If recognition is missing, the only effect is a toast. The recognizer is still created,
        // and voice mode still calls startListening on it.
        if (SpeechRecognizer.isRecognitionAvailable(getApplicationContext()) == false)
            Toast.makeText(this, "Speech Recognition is not available", Toast.LENGTH_LONG).show();

        speechRecognizer.setRecognitionListener(new VoiceRecognitionListener(this));

        // Restores the saved mode at start, either the bubble or voice listening. The tap modes
        // need only the overlay added above.
        if (preferences.getInt("radioId", R.id.doubleTap) == R.id.bubbleButton)
            addBubble();
        else if (preferences.getInt("radioId", R.id.doubleTap) == R.id.voiceButton) {
            updateVoiceListening();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        // Each overlay is removed only if it is attached, since the bubble may never have been
        // added.
        if (topView.isAttachedToWindow()) {
            windowManager.removeView(topView);
        }

        if (bubbleView.isAttachedToWindow()) {
            windowManager.removeView(bubbleView);
        }
        if (this.mediaProjection != null) {
            // Stopping the projection fires ProjectionStopCallback, which releases the virtual
            // display.
            this.mediaProjection.stop();
        }
        imageReader.close();
        // Puts music back to its level from before listening, then tears down the recognizer.
        restoreMusicVolume();
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        super.onDestroy();
        Log.d("ScreenShotService-->", "onDestroy");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ScreenShotService-->", "onStartCommand");
        // The action is read without a check, so every start intent must carry one; the static
        // starters always set one.
        if (intent.getAction().equals(startForegroundAction)) {

            // The ongoing notification appears only when the "isForeground" preference is true.
            if (preferences.getBoolean("isForeground", false))
                showForegroundNotification(intent);

            // The intent carries the extras copied in startCapture, which getMediaProjection reads
            // as the permission result.
            this.mediaProjection = this.projectionManager.getMediaProjection(Activity.RESULT_OK, intent);
            this.mediaProjection.registerCallback(new ProjectionStopCallback(this), this.handler);
            // Mirrors the screen into the ImageReader's surface at the size and density measured
            // in onCreate, so onCreate must have run first.
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay("screencap", this.screenWidth, this.screenHeight, this.screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, this.imageReader.getSurface(), null, this.handler);

        } else if (intent.getAction().equals(stopForegroundAction)) {
            stopForeground(true);
            stopSelf();

        } else if (intent.getAction().equals(bubbleAction)) {
            // Expects a "radioId" extra. The default of -1 matches no button, so a missing extra
            // removes the bubble.
            if (intent.getIntExtra("radioId", -1) == R.id.bubbleButton) {
                addBubble();
            } else {
                if (bubbleView.isAttachedToWindow()) {
                    windowManager.removeView(bubbleView);
                }
            }
        } else if (intent.getAction().equals(ScreenshotService.voiceAction)) {
            if (intent.getIntExtra("radioId", -1) == R.id.voiceButton) {
                updateVoiceListening();
            } else {
                stopVoiceListening();
            }
        }
        return START_NOT_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ProjectionStopCallback extends MediaProjection.Callback {
        final ScreenshotService service;

        private ProjectionStopCallback(ScreenshotService service) {
            this.service = service;
        }

        @Override
        public void onStop() {
            // The cleanup is posted to the service handler. It releases the virtual display and
            // unregisters this callback so that a later projection starts clean.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    virtualDisplay = null;
                    service.mediaProjection.unregisterCallback(ProjectionStopCallback.this);
                }
            });
        }
    }

    /**
     * Counts touches that land outside the 1×1 overlay. A tap within the double-tap timeout of the
     * previous one extends the run; otherwise the count restarts at 1.
     */
    private class MultiTapListener implements View.OnTouchListener {
        Handler handler = new Handler();
        ScreenshotService service;
        /**
         * Running number shown in the notification title; it goes up only when a capture is
         * attempted.
         */
        int shotIndex = 1;
        int numberOfTaps = 0;
        long lastTapTimeMs = 0;

        private MultiTapListener(ScreenshotService service) {
            this.service = service;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("onTouch", event.toString());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTapTimeMs = System.currentTimeMillis();
                    return true;
                }
                case MotionEvent.ACTION_OUTSIDE: {
                    // Each new tap first cancels any pending double-tap capture, so a third tap
                    // turns a double into a triple.
                    handler.removeCallbacksAndMessages(null);
                    // With a 300 ms timeout, taps at 0, 200 and 350 ms count 1, 2 and 3. The
                    // capture scheduled by the second tap is cancelled at 350 ms, and in
                    // triple-tap mode the third tap captures at once. A fourth tap before the
                    // timeout makes 4 and does nothing.
                    if (numberOfTaps <= 0 || System.currentTimeMillis() - lastTapTimeMs >= ViewConfiguration.getDoubleTapTimeout())
                        numberOfTaps = 1;
                    else
                        numberOfTaps++;

                    lastTapTimeMs = System.currentTimeMillis();
                    if (numberOfTaps == 3) {
                        if (service.preferences.getInt("radioId", R.id.doubleTap) == R.id.tripleTap) {
                            try {
                                service.captureScreenshot(shotIndex);
                            }
                            catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            shotIndex++;
                        }
                        return true;
                    }
                    if (numberOfTaps == 2) {
                        // The double-tap capture waits one full timeout so that a third tap can
                        // still cancel it, and it checks the mode when it runs, not when it was
                        // scheduled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            public void run() {
                                if (preferences.getInt("radioId", R.id.doubleTap) == R.id.doubleTap) {
                                    try {
                                        service.captureScreenshot(shotIndex);
                                    }
                                    catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    shotIndex++;
                                }
                            }
                        }, ViewConfiguration.getDoubleTapTimeout());
                        return true;
                    }

                }
            }

            return true;
        }
    }

    /**
     * Lets the bubble be dragged by raw screen coordinates and forwards every event to a
     * GestureDetector whose double tap captures a screenshot.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams layoutParams;

        private int startX;
        private int startY;

        private float touchDownRawX;
        private float touchDownRawY;
        private long lastPressTimeMs = 0;
         GestureDetector gestureDetector;
        ScreenshotService service;

        public DragTouchListener(ScreenshotService service1, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
            this.gestureDetector = new GestureDetector(service, new GestureDetector.SimpleOnGestureListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        // The bubble's double tap always passes index 1 to captureScreenshot.
                        service.captureScreenshot(1);
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return super.onDoubleTap(e);
                }
            });
            this.service = service1;
            this.windowManager = windowManager;
            this.layoutParams = layoutParams;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (System.currentTimeMillis() - lastPressTimeMs > ViewConfiguration.getLongPressTimeout() && touchDownRawX == event.getX()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastPressTimeMs = System.currentTimeMillis();

                    // Records where the bubble and the finger were at touch-down; each move is
                    // measured from these values.
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Example: with the bubble at (0, 100), the finger down at raw (50, 300) and
                    // now at (80, 360), the bubble moves to (30, 160).
                    layoutParams.x = startX + (int) (event.getRawX() - touchDownRawX);
                    layoutParams.y = startY + (int) (event.getRawY() - touchDownRawY);
                    windowManager.updateViewLayout(view, layoutParams);
                    break;
            }
            // Down, move and up events all reach the detector, which lets it recognise the double
            // tap.
            return gestureDetector.onTouchEvent(event);
        }
    }
}
