/*
 * Publishes a captured screenshot. announceScreenshot copies the bitmap into a public Pictures
 * subfolder, asks the media scanner to index that copy, and posts a notification whose Delete
 * action starts DeleteScreenshotService. That service later calls cancelNotification, which
 * removes the same notification through the shared "Screenshot" tag and id 0.
 */
package evvetix.voicescreenshot;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ScreenshotSaver {


    /**
     * Writes at full JPEG quality under the given name and creates the folder on first use. Write
     * errors are printed and swallowed, so the returned File may be missing or partial.
     */
    private static File saveBitmap(Bitmap bitmap, String imgName) {
        String fullPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) +
                "/" + "SmartGestureScreenshot";

        File direct = new File(fullPath);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File imageFile = new File(direct, imgName);
        try {
            OutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return imageFile;
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Tag and id match the notify call in announceScreenshot, so this removes that
            // notification.
            nm.cancel("Screenshot", 0);
        } else {
            nm.cancel("Screenshot".hashCode());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void announceScreenshot(Context service, int shotIndex, Bitmap bitmap,
                                          File imageFilename, File imageUri) {
        Resources res = service.getResources();
        String title = res.getString(R.string.screenshot_notification_title_template, shotIndex);
        String text = res.getString(R.string.screenshot_notification_placeholder_text_template,
                imageFilename.getName());

        // This content Uri points at the temp file from ImageFileWriter, not at the public copy,
        // and it is what the Delete action hands to the delete service.
        Uri uri = FileProvider.getUriForFile(service, "evvetix.voicescreenshot.provider",
                imageFilename);

        try {
            Uri screenshotPath = Uri.fromFile(saveBitmap(bitmap,imageFilename.getName()));
            service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, screenshotPath));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending delete intent, so
        // only the newest screenshot's Uri is delivered.
        PendingIntent deleteIntent = PendingIntent.getService(service, 0,
                DeleteScreenshotService.createDeleteIntent(service, uri, imageFilename),
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(service)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .addAction(android.R.drawable.ic_menu_delete, "Delete", deleteIntent)
                .build();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing tag "Screenshot" and id 0 replaces the previous screenshot notification instead
        // of adding another one.
        nm.notify("Screenshot", 0, notification);
    }
}
