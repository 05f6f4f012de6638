/*
 * Wraps a private preferences file named USER PREFS and reads or writes one string under a single
 * key.
 */
package evvetix.voicescreenshot.Subfile;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    public static final String USER_PREFS = "USER PREFS";
    public SharedPreferences appSharedPref;
    public SharedPreferences.Editor prefEditor;
    // The value of this field serves as the preference key.
    public String isRatingDialog = "true";

    public AppPrefs(Context context) {
        this.appSharedPref = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        this.prefEditor = appSharedPref.edit();
    }

    public String getisRatingDialog() {
        // Returns an empty string when nothing has been stored under the key yet.
        return appSharedPref.getString(isRatingDialog, "");
    }

    public void setisRatingDialog(String _isRatingDialog) {
        // commit writes synchronously, so the value is saved before this method returns.
        prefEditor.putString(isRatingDialog, _isRatingDialog).commit();
    }
}
