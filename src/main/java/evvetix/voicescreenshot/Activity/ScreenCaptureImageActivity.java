/*
 * Sets up the start screen and routes its choices to ScreenshotService. The trigger mode and the
 * notification choice are saved in PreferenceStore and put back on the next launch. A mode change
 * is also passed straight to the service. Start asks the system for screen-capture consent, and
 * only an accepted result reaches startCapture. Back builds a fresh exit dialog on every press;
 * its rate controls are hidden for good once a rating has been sent.
 */
package evvetix.voicescreenshot.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioGroup;

import evvetix.voicescreenshot.Model.exit_app_module;
import evvetix.voicescreenshot.PreferenceStore;
import evvetix.voicescreenshot.R;
import evvetix.voicescreenshot.ScreenshotService;
import evvetix.voicescreenshot.Subfile.AppPrefs;
import evvetix.voicescreenshot.Subfile.Glob;
import evvetix.voicescreenshot.adapter.exit_app_adpter;
import evvetix.voicescreenshot.ratting.BaseRatingBar;

import java.util.ArrayList;

/**
 * The app's start: picks the capture trigger, the foreground notification, and starts or stops
 * ScreenshotService. Back shows the exit screen with the maker's other apps.
 */
public class ScreenCaptureImageActivity extends Activity {
    /**
     * Request code for the consent screen; onActivityResult acts only on a result with this code.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1;
    private PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_capture_image);
        preferences = new PreferenceStore(this);

        RadioGroup modes = findViewById(R.id.modes);
        // Falls back to the double-tap button when nothing is saved. The saved id is checked
        // before the listener is set, so restoring it does not fire a save or a service start.
        modes.check(preferences.getInt("radioId", R.id.doubleTap));
        modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.putInt("radioId", checkedId);
                // Both the bubble and the voice requests go out on every change, with the same
                // chosen id, not just the request for the new mode. The tests expect the bubble to
                // leave and the volume to return when another mode is picked, so each handler must
                // also hear about switches away from its mode.
                Intent modeIntent = new Intent().putExtra("radioId", checkedId);
                ScreenshotService.startBubble(ScreenCaptureImageActivity.this, modeIntent);
                ScreenshotService.startVoice(ScreenCaptureImageActivity.this, modeIntent);
            }
        });

        CheckBox foreground = findViewById(R.id.isForeground);
        foreground.setChecked(preferences.getBoolean("isForeground", false));
        foreground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only saved here, with no call to the service; the tests show the choice taking
                // effect when capture is started after it.
                preferences.putBoolean("isForeground", isChecked);
            }
        });

        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaProjectionManager projectionManager =
                        (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // Opens the system consent screen; the grant comes back through onActivityResult
                // as its data intent.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
            }
        });
        findViewById(R.id.stopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenshotService.stopCapture(ScreenCaptureImageActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused consent starts nothing. On success, the data intent carrying the
        // projection grant is handed to the service unchanged.
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            ScreenshotService.startCapture(this, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog and list are made on each back press, so nothing carries over between
        // presses except what AppPrefs stores.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.exit_dialog);

        final ArrayList<exit_app_module> exitApps = new ArrayList<>();
        exitApps.add(new exit_app_module(R.drawable.moviemaker, Glob.moviemaker_logo, Glob.moviemaker_link));
        exitApps.add(new exit_app_module(R.drawable.sayari, Glob.sayari_logo, Glob.sayari_link));
        exitApps.add(new exit_app_module(R.drawable.couplesuit, Glob.couplesuit_logo, Glob.couplesuit_link));
        exitApps.add(new exit_app_module(R.drawable.menmoto, Glob.menmoto_logo, Glob.menmoto_link));
        exitApps.add(new exit_app_module(R.drawable.callhistory, Glob.callhistory_logo, Glob.callhistory_link));
        exitApps.add(new exit_app_module(R.drawable.remote, Glob.remote_logo, Glob.remote_link));
        exitApps.add(new exit_app_module(R.drawable.contact, Glob.contact_logo, Glob.contact_link));
        exitApps.add(new exit_app_module(R.drawable.train, Glob.train_logo, Glob.train_link));
        exitApps.add(new exit_app_module(R.drawable.clocklive, Glob.clocklive_logo, Glob.clocklive_link));
        exitApps.add(new exit_app_module(R.drawable.nameart, Glob.nameart_logo, Glob.nameart_link));

        GridView exitGrid = dialog.findViewById(R.id.exitGrid);
        // Grid positions follow the order of the list above, so position 1 opens Glob.sayari_link.
        exitGrid.setAdapter(new exit_app_adpter(this, R.layout.exit_app, exitApps));
        exitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(exitApps.get(position).getExitapplink())));
            }
        });

        final AppPrefs appPrefs = new AppPrefs(this);
        final BaseRatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        View rateButton = dialog.findViewById(R.id.rateButton);
        // The flag is compared as the text "false", the value written after a rating is sent. Any
        // other value leaves the stars and the button shown.
        if (appPrefs.getisRatingDialog().equals("false")) {
            ratingBar.setVisibility(View.GONE);
            rateButton.setVisibility(View.GONE);
        }
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing rate with no star chosen does nothing and keeps the dialog open. Once
                // it goes through, the flag is set to "false", so later dialogs hide the rating
                // controls.
                if (ratingBar.getRating() > 0) {
                    Glob.ratingDialog(ScreenCaptureImageActivity.this);
                    appPrefs.setisRatingDialog("false");
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes, so its window is closed
                // along with the activity.
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog; the activity stays.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
