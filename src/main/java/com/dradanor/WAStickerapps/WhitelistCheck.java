/*
 * Decides whether a pack has already been added to the WhatsApp apps. It queries each installed
 * app's whitelist content provider, passing this app's provider authority and the pack identifier.
 * isWhitelisted combines the answers from each app, while the two helpers check installation
 * through PackageManager and run the query.
 */
package com.dradanor.WAStickerapps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp and WhatsApp Business, through their whitelist provider, whether they already
 * hold a pack.
 */
public class WhitelistCheck {
    private static final String AUTHORITY = "com.wastickerapps.stickermujer.stickercontentprovider";
    private static final String[] PAQUETES = {"com.whatsapp", "com.whatsapp.w4b"};

    /**
     * True when at least one of the two apps is installed and every installed one holds the pack.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        // Records whether any app was installed, so that with neither installed the answer is
        // false instead of an empty-loop true.
        boolean instalado = false;
        for (String paquete : PAQUETES) {
            if (isInstalled(context, paquete)) {
                instalado = true;
                // A single installed app that lacks the pack is enough to answer false.
                if (!isWhitelistedIn(context, paquete, identifier)) {
                    return false;
                }
            }
        }
        return instalado;
    }

    private static boolean isInstalled(Context context, String paquete) {
        try {
            context.getPackageManager().getPackageInfo(paquete, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isWhitelistedIn(Context context, String paquete, String identifier) {
        // The provider's authority is built from the app's package name, and the query parameters
        // name this app's own provider and the pack.
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(paquete + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor, an empty result or a result other than 1 all count as not
            // whitelisted; a missing result column throws and lands in the catch below.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
