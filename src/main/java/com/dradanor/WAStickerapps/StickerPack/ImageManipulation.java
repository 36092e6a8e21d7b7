/*
 * Writes images the user picked into a pack's folder as square webp files, 96 px for a tray icon
 * and 512 px for a sticker. It also copies an opened file into a scratch folder. Both read through
 * the ContentResolver, so content and file uris are handled alike.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked images into the pack's webp files, filesDir/<identifier>/<identifier>-<name>.webp,
 * and copies images to share into filesDir/fileaux.
 */
public class ImageManipulation {
    public static Uri convertIconTrayToWebP(Uri uri, String identifier, String name, Context context) {
        return convertToWebP(uri, identifier, name, context, 96);
    }

    public static Uri convertImageToWebP(Uri uri, String identifier, String name, Context context) {
        return convertToWebP(uri, identifier, name, context, 512);
    }

    /**
     * Returns the file uri whether or not the conversion worked; failures are only logged.
     */
    private static Uri convertToWebP(Uri uri, String identifier, String name, Context context, int size) {
        File dir = new File(context.getFilesDir(), identifier);
        // The result of mkdirs is not checked; it is false when the folder already exists.
        dir.mkdirs();
        // Example: identifier p1 and name 3 give filesDir/p1/p1-3.webp, and the same name again
        // overwrites that file.
        File file = new File(dir, identifier + "-" + name + ".webp");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Scaling to size by size ignores the aspect ratio, so a 1024x512 image becomes a
            // stretched 512x512. If decodeStream returns null, this line throws and the catch logs
            // it.
            Bitmap.createScaledBitmap(bitmap, size, size, true).compress(Bitmap.CompressFormat.WEBP, 100, out);
        } catch (Exception e) {
            Log.e(ImageManipulation.class.getSimpleName(), "Could not convert " + uri + ": " + e);
        }
        return Uri.fromFile(file);
    }

    /**
     * Empties filesDir/fileaux and copies the file there alone, under the file name that ends its
     * Uri (a document link's last segment may hold a whole path); null when it can't be read.
     */
    public static File copiarImageAux(Activity activity, Uri uri) {
        File dir = new File(activity.getFilesDir(), "fileaux");
        dir.mkdirs();
        // Only files directly inside are deleted, since delete fails on a folder that is not
        // empty.
        for (File viejo : dir.listFiles()) {
            viejo.delete();
        }
        // Only the final name is kept. Example: a last segment primary:Download/a.png gives a.png.
        File file = new File(dir, new File(uri.getLastPathSegment()).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            Log.e(ImageManipulation.class.getSimpleName(), "Could not copy " + uri + ": " + e);
            // Any failure, including a null stream or a write error, returns null, and a partly
            // written file may remain.
            return null;
        }
    }
}
