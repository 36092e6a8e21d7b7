/*
 * Hands one pack's exported zip to WhatsApp through a send intent limited to the WhatsApp package.
 */
package com.dradanor.WAStickerapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.io.File;

public class ExternalPacksManager {
    /**
     * Sends the pack's exported zip, filesDir/fileaux/<identifier>.zip, to WhatsApp.
     */
    public static void sendStickerPackZipThroughWhatsApp(Context context, StickerPack stickerPack) {
        File zip = new File(context.getFilesDir() + "/fileaux/" + stickerPack.getIdentifier() + ".zip");
        // getUriForFile throws IllegalArgumentException when the zip's folder is not one that the
        // <package>.provider FileProvider exposes.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", zip);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.whatsapp");
        // The read grant lets WhatsApp open the content uri, and NEW_TASK lets a context that is
        // not an activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(ExternalPacksManager.class.getSimpleName(), "WhatsApp is not installed");
        }
    }
}
