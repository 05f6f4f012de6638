/*
 * Holds process-wide static values: the app's name, folder name and store link, a shared URI
 * string, a MediaProjection handle, and pairs of display titles and store links for related apps.
 * ratingDialog opens the store listing for the running package.
 */
package evvetix.voicescreenshot.Subfile;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.net.Uri;

public class Glob {
    public static String app_link =
            "https://play.google.com/store/apps/details?id=evvetix.voicescreenshot";
    public static String app_name =
            "Voice Screen Shot Capture";
    public static String Edit_Folder_name = "Voice Screenshot";
    /**
     * Starts as null; any class can set or read it.
     */
    public static String shareuri;
    /**
     * Starts as null; as a static it outlives any single Activity, so the projection stays
     * reachable for the life of the process unless cleared.
     */
    public static MediaProjection meProjection;

    public static void ratingDialog(Activity activity) {
        // Builds a market-scheme view intent from the running package name, so the same code
        // targets whichever package it is built into; startActivity throws
        // ActivityNotFoundException if no installed app handles that scheme.
        activity.startActivity(
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Copied from app_name once at class load, so a later change to app_name is not reflected
     * here.
     */
    public static String voicescreen_logo = app_name;
    public static String voicescreen_link = "https://play.google.com/store/apps/details?id=evvetix.voicescreenshot";

    /**
     * Each _logo field is a display title and the matching _link field the store page for that
     * app; both are plain strings, not image resources.
     */
    public static String moviemaker_logo = "Img to Video Maker with Music : Movie Maker";
    public static String moviemaker_link = "https://play.google.com/store/apps/details?id=evvetix.imagetovideomoviemaker";

    public static String sayari_logo = "Sayari Jo Majanu Bana De";
    public static String sayari_link = "https://play.google.com/store/apps/details?id=evvetix.sayarijomajanubanade";

    public static String couplesuit_logo = "Lovely Couple photo Suit";
    public static String couplesuit_link = "https://play.google.com/store/apps/details?id=evvetix.couplephotosuit";

    public static String menmoto_logo = "Men Moto Photo Suit : Bike Photo Editor";
    public static String menmoto_link = "https://play.google.com/store/apps/details?id=evvetix.menmotophotosuit";

    public static String callhistory_logo = "How to get call details of any number";
    public static String callhistory_link = "https://play.google.com/store/apps/details?id=evvetix.getotherscallhistory";

    public static String remote_logo = "Remote control for all";
    public static String remote_link = "https://play.google.com/store/apps/details?id=evvetix.remoteforalltv";

    public static String contact_logo = "Contact Backup and restore";
    public static String contact_link = "https://play.google.com/store/apps/details?id=evvetix.contactbackuprecover";

    public static String train_logo = "IND Train Schedule";
    public static String train_link = "https://play.google.com/store/apps/details?id=evvetix.trainlivelocation";

    public static String clocklive_logo = "Clock Live Wallpaper";
    public static String clocklive_link = "https://play.google.com/store/apps/details?id=evvetix.clocklivewallpaper";

    public static String nameart_logo = "Name Creator 2018";
    public static String nameart_link = "https://play.google.com/store/apps/details?id=evvetix.namecreator2018";


}
