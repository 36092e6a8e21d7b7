/*
 * Keeps two sets of favourite ids, one for stickers and one for gifs, as string sets under
 * separate keys in the SharedPreferences file named after the app's package. The public add,
 * remove and test methods all go through contiene and cambiar: contiene reads the current set, and
 * cambiar copies it, edits the copy and writes the whole set back.
 */
package com.dradanor.WAStickerapps.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the favourite stickers and gifs, kept in the app's SharedPreferences.
 */
public class AppDataFavoritos {
    /**
     * Keys of the two string sets; changing them would leave favourites already saved under the
     * old keys unread.
     */
    private static final String STICKERS = "StickersFavoritos";
    private static final String GIFS = "GifsFavoritos";

    public static boolean isStickersFavorito(Context context, int id) {
        return contiene(context, STICKERS, id);
    }

    public static void setIdsStickersFavoritos(Context context, int id) {
        cambiar(context, STICKERS, id, true);
    }

    public static void removeStickerFavoritos(Context context, int id) {
        cambiar(context, STICKERS, id, false);
    }

    public static boolean isGifsFavorito(Context context, int id) {
        return contiene(context, GIFS, id);
    }

    public static void setIdsGifsFavoritos(Context context, int id) {
        cambiar(context, GIFS, id, true);
    }

    public static void removeGifFavoritos(Context context, int id) {
        cambiar(context, GIFS, id, false);
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static boolean contiene(Context context, String clave, int id) {
        // Ids are stored as decimal strings, so id 42 is looked up as "42"; a missing key reads as
        // an empty set and answers false.
        return preferencias(context).getStringSet(clave, new HashSet<>()).contains("" + id);
    }

    private static void cambiar(Context context, String clave, int id, boolean poner) {
        // The set that getStringSet returns must not be modified in place, so it is copied before
        // editing; adding an id already present or removing an absent one leaves the set as it
        // was.
        Set<String> ids = new HashSet<>(preferencias(context).getStringSet(clave, new HashSet<>()));
        if (poner) {
            ids.add("" + id);
        } else {
            ids.remove("" + id);
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following contiene already sees the new set.
        preferencias(context).edit().putStringSet(clave, ids).apply();
    }
}
