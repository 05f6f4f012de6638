/*
 * Tests ScreenCaptureImageActivity under Robolectric, starting it through the package's launch
 * intent as the launcher would. The tests check that stored choices are restored, and that
 * changing the mode saves it and sends the bubble and voice requests in that order. Start must go
 * through the consent screen, and only an accepted result starts capture with the granted
 * projection. Stop stops the service. The exit dialog lists the other apps in order, opens their
 * links and closes the activity, and its rate control works only after a star is picked.
 */
package evvetix.voicescreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import evvetix.voicescreenshot.Activity.ScreenCaptureImageActivity;
import evvetix.voicescreenshot.Subfile.Glob;
import evvetix.voicescreenshot.stubs.FakeMediaProjection;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureImageActivityTest {
    private ShadowApplication application;

    @Before
    public void setUp() {
        // The shadow application records the services the activity starts and stops, in order, for
        // later checks.
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Starts the app as the launcher does, through the manifest's launcher activity. */
    private ScreenCaptureImageActivity launch() {
        // Resolving through the package manager means the first test also checks that the manifest
        // names this activity as the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("evvetix.voicescreenshot");
        return Robolectric.buildActivity(ScreenCaptureImageActivity.class, launcher).setup().get();
    }

    @Test
    public void startShowsTheStoredModeAndNotificationChoice() {
        ScreenCaptureImageActivity activity = launch();
        assertEquals(ScreenCaptureImageActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        RadioGroup modes = activity.findViewById(R.id.modes);
        // With nothing stored, the double-tap mode and an unchecked notification box are the
        // defaults.
        assertEquals(R.id.doubleTap, modes.getCheckedRadioButtonId());
        assertFalse(((CheckBox) activity.findViewById(R.id.isForeground)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopButton).getVisibility());

        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.putInt("radioId", R.id.voiceButton);
        preferences.putBoolean("isForeground", true);
        // A second launch reads the values written just above, so the new activity shows the voice
        // mode and the checked box.
        activity = launch();
        assertEquals(R.id.voiceButton, ((RadioGroup) activity.findViewById(R.id.modes)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) activity.findViewById(R.id.isForeground)).isChecked());
    }

    @Test
    public void choosingAModeSavesItAndHandsItToTheService() {
        ScreenCaptureImageActivity activity = launch();
        // Clicking the radio button checks it, which runs the change listener. Clicking the
        // checkbox toggles it and only saves the choice.
        activity.findViewById(R.id.bubbleButton).performClick();
        activity.findViewById(R.id.isForeground).performClick();

        PreferenceStore preferences = new PreferenceStore(activity);
        assertEquals(R.id.bubbleButton, preferences.getInt("radioId", R.id.doubleTap));
        assertTrue(preferences.getBoolean("isForeground", false));
        // Only the mode change starts services, so exactly two are queued: bubble first, then
        // voice, both carrying the chosen id.
        Intent bubble = application.getNextStartedService();
        assertEquals(ScreenshotService.bubbleAction, bubble.getAction());
        assertEquals(R.id.bubbleButton, bubble.getIntExtra("radioId", -1));
        Intent voice = application.getNextStartedService();
        assertEquals(ScreenshotService.voiceAction, voice.getAction());
        assertEquals(R.id.bubbleButton, voice.getIntExtra("radioId", -1));
    }

    @Test
    public void startAsksConsentAndOnlyAnAcceptedOneStartsCapture() {
        ScreenCaptureImageActivity activity = launch();
        ShadowActivity shadowActivity = shadowOf(activity);
        activity.findViewById(R.id.startButton).performClick();
        ShadowActivity.IntentForResult consent = shadowActivity.getNextStartedActivityForResult();
        Intent expected = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // Compares components because the consent intent is built by the system's
        // MediaProjectionManager, not by the app.
        assertEquals(expected.getComponent(), consent.intent.getComponent());

        shadowActivity.receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // A cancelled consent must leave the started-service queue empty.
        assertNull(application.getNextStartedService());

        FakeMediaProjection projection = new FakeMediaProjection();
        shadowActivity.receiveResult(consent.intent, Activity.RESULT_OK, projection.consentData());
        Intent start = application.getNextStartedService();
        assertEquals(ScreenshotService.startForegroundAction, start.getAction());
        assertEquals(ScreenshotService.class.getName(), start.getComponent().getClassName());
        // The binder in the start intent must be the test fake whose consent data was returned,
        // which shows the grant is passed through unchanged.
        assertEquals(projection, start.getExtras().getBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION));
    }

    @Test
    public void stopStopsTheService() {
        ScreenCaptureImageActivity activity = launch();
        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(ScreenshotService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
    }

    private Dialog pressBack(Activity activity) {
        activity.onBackPressed();
        // Shadow lookup of the dialog most recently shown, which here is the exit dialog built by
        // onBackPressed.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backShowsTheMakersOtherAppsAndExitCloses() {
        ScreenCaptureImageActivity activity = launch();
        Dialog dialog = pressBack(activity);
        GridView grid = dialog.findViewById(R.id.exitGrid);
        Adapter adapter = grid.getAdapter();
        String[] names = {Glob.moviemaker_logo, Glob.sayari_logo, Glob.couplesuit_logo, Glob.menmoto_logo,
                Glob.callhistory_logo, Glob.remote_logo, Glob.contact_logo, Glob.train_logo,
                Glob.clocklive_logo, Glob.nameart_logo};
        // The names must follow the order in which onBackPressed adds the apps. Each row is built
        // fresh, with a null convertView, and must show that name and some logo.
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = adapter.getView(i, null, grid);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.exittxtname)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.exitimglogo)).getDrawable() != null);
        }

        // Clicks grid position 1, which must open the second entry's link with ACTION_VIEW.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Glob.sayari_link, opened.getDataString());

        dialog.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageOnceAStarIsChosen() {
        ScreenCaptureImageActivity activity = launch();
        Dialog dialog = pressBack(activity);
        ViewGroup stars = dialog.findViewById(R.id.ratingBar);
        // At the start the rating flag has not been set to "false", so the stars are visible.
        assertEquals(View.VISIBLE, stars.getVisibility());

        dialog.findViewById(R.id.rateButton).performClick();
        // With the rating still 0, pressing rate must open nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        stars.getChildAt(2).performClick();
        // Child index 2 is the third star, so the rating becomes 3. The loop then expects indices
        // 0 to 2 to have been created from the filled resource and the rest from the empty one.
        assertEquals(3f, ((evvetix.voicescreenshot.ratting.BaseRatingBar) stars).getRating(), 0f);
        for (int i = 0; i < stars.getChildCount(); i++) {
            int shown = shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i < 3 ? R.drawable.star_filled : R.drawable.star_empty, shown);
        }
        dialog.findViewById(R.id.rateButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened through Glob.ratingDialog.
        assertEquals("market://details?id=evvetix.voicescreenshot", store.getDataString());

        // Sending a rating sets the flag to "false", so the next exit dialog hides both rating
        // controls.
        Dialog next = pressBack(activity);
        assertEquals(View.GONE, next.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.rateButton).getVisibility());
    }
}
