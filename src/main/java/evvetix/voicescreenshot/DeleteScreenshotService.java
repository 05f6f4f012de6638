/*
 * Runs on the IntentService worker thread, handling one queued intent at a time. An intent built
 * by createDeleteIntent carries a content Uri and a File; handling it deletes through the content
 * resolver, cancels the screenshot notification posted by ScreenshotSaver, and sends a local
 * "delete" broadcast. A null intent or an unknown action does nothing, and the custom action
 * reaches only an empty hook.
 */
package evvetix.voicescreenshot;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DeleteScreenshotService extends IntentService {
    /**
     * Only ACTION_DELETE is produced by createDeleteIntent; ACTION_CUSTOM is handled but has no
     * empty-handed builder here.
     */
    private static final String ACTION_DELETE = "evvetix.voicescreenshot.action.FOO";
    private static final String ACTION_CUSTOM = "evvetix.voicescreenshot.action.BAZ";

    private static final String EXTRA_PARAM1 = "evvetix.voicescreenshot.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "evvetix.voicescreenshot.extra.PARAM2";

    public DeleteScreenshotService() {
        super("DeleteScreenshotService");
    }

    /**
     * The Uri is stored as a Parcelable and the File as a Serializable under the two extras, so
     * onHandleIntent must read them back with the matching getters.
     */
    public static Intent createDeleteIntent(Context context, Uri screenshotPath,
                                            File screenshotFilename) {
        Intent intent = new Intent(context, DeleteScreenshotService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_PARAM1, screenshotPath);
        intent.putExtra(EXTRA_PARAM2, screenshotFilename);

        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DELETE.equals(action)) {
                final Uri screenshotUri = intent.getParcelableExtra(EXTRA_PARAM1);
                final File screenshotFile = (File) intent.getSerializableExtra(EXTRA_PARAM2);
                deleteScreenshot(screenshotUri, screenshotFile);
            } else if (ACTION_CUSTOM.equals(action)) {
                // The custom action reuses the same extra keys but reads them as Strings.
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                onCustomAction(param1, param2);
            }
        }
    }

    private void deleteScreenshot(Uri uri, File imagePath) {
        // Runs before the cancel and the broadcast, so if the delete throws, both are skipped.
        getContentResolver().delete(uri, null, null);
        ScreenshotSaver.cancelNotification(this);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Delivered only inside this app's process, through LocalBroadcastManager.
        Intent deletedIntent = new Intent("delete");
        broadcastManager.sendBroadcast(deletedIntent);
    }


    private void onCustomAction(String param1, String param2) {
        // Empty
    }
}
