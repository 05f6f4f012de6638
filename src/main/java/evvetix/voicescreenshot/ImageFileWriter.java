/*
 * Writes a Bitmap as a JPEG into the app's external Pictures directory under a timestamped temp
 * name and returns that file. writeJpeg builds the timestamp, createTempImageFile picks the file,
 * and the bitmap is compressed straight into it.
 */
package evvetix.voicescreenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageFileWriter {


    private static File createTempImageFile(Context context, String timestamp) throws IOException {
        // Create an image file name

        String imageFileName = "SCR_" + timestamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between prefix and suffix, so two shots in
        // the same second still get distinct names of the form SCR_<timestamp>_<generated>.jpg.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    public static File[] writeJpeg(Context context, Bitmap bitmap) throws IOException {
        String fileTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File tempImageFile = createTempImageFile(context, fileTimestamp);
        if (tempImageFile == null) {
            throw new NullPointerException("Error creating media file, check storage permissions!");
        }

        OutputStream fout = new FileOutputStream(tempImageFile);

        // Quality is on a 0–100 scale; the public copy made by ScreenshotSaver uses 100.
        int quality = 90;

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);
        fout.close();

        return new File[]{tempImageFile, null};
    }

}
