/*
 * Reads sticker packs and their stickers from the app's sticker content provider into StickerPack
 * and Sticker objects. fetchStickerPacks queries the provider root and builds one pack per row via
 * fetchFromContentProvider. It then enforces unique identifiers, drops packs with a specific tray
 * file name, and requires at least one pack to remain. Each remaining pack gets its stickers from
 * the stickers/<identifier> path, and can optionally have every asset read in full through
 * fetchStickerAsset to record its byte size. Any failure along the way surfaces as
 * IllegalStateException.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dradanor.WAStickerapps.Provider.StickerContentProvider;
import com.dradanor.WAStickerapps.Sticker.Sticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Provides functions for reading sticker packs and stickers from a particular content provider
 */
public class StickerPackLoader {
    /**
     * Loads packs without reading asset sizes.
     */
    @NonNull
    public static ArrayList<StickerPack> fetchStickerPacks(@NonNull Context context) throws IllegalStateException {
        return fetchStickerPacks(context, false);
    }

    @NonNull
    public static ArrayList<StickerPack> fetchStickerPacks(@NonNull Context context,
                                                            boolean setForSize) throws IllegalStateException {
        final ContentResolver contentResolver = context.getContentResolver();
        // A root query with no projection or selection is expected to return one row per pack.
        final Cursor cursor = contentResolver.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null);

        // A null cursor means the provider could not be reached, which is treated as fatal.
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, com.wastickerapps.stickermujer.stickercontentprovider");
        }

        final HashSet<String> identifierSet = new HashSet<>();
        final ArrayList<StickerPack> stickerPackList;
        try {
            stickerPackList = fetchFromContentProvider(cursor, context);
        } finally {
            cursor.close();
        }

        final Iterator<StickerPack> iterator = stickerPackList.iterator();
        while (iterator.hasNext()) {
            final StickerPack stickerPack = iterator.next();

            // The duplicate check runs before the tray-file filter, so a removed pack's identifier
            // still counts against later packs.
            if (identifierSet.contains(stickerPack.identifier)) {

                throw new IllegalStateException(
                        "sticker pack identifiers should be unique, there are more than one pack with identifier:" +
                                stickerPack.identifier
                );
            } else {

                identifierSet.add(stickerPack.identifier);

                // Packs whose tray_image_file equals exactly "trayimage" are dropped from the
                // result. The iterator's remove is used so the list can change during the loop.
                if(stickerPack.tray_image_file.equals("trayimage")){

                   iterator.remove();

                }

            }

        }

        // Emptiness is checked after that removal, so a provider whose packs are all dropped also
        // throws.
        if (stickerPackList.isEmpty()) {
            throw new IllegalStateException(
                    "There should be at least one sticker pack in the app"
            );
        }
        for (StickerPack stickerPack : stickerPackList) {
            // Stickers are queried once per remaining pack, so each pack costs one more provider
            // query, plus one asset read per sticker when sizes are requested.
            final List<Sticker> stickers = getStickersForPack(context, stickerPack, setForSize);
            stickerPack.setStickers(stickers);

        }
        return stickerPackList;
    }

    @NonNull
    private static List<Sticker> getStickersForPack(@NonNull Context context,
                                                    @NonNull StickerPack stickerPack,
                                                     boolean fetchSize) {

        List<Sticker> stickers = fetchFromContentProviderForStickers(context, stickerPack
                .identifier, context.getContentResolver());
        // With fetchSize, each sticker's asset is read fully just to record its byte length. An
        // empty asset or a failed read aborts the whole load with IllegalStateException, which
        // wraps the cause.
        if (fetchSize) {
            for (Sticker sticker : stickers) {


                try {
                    final byte[] bytes = fetchStickerAsset(stickerPack.identifier, sticker.getImageFileName(), context.getContentResolver());
                    if (bytes.length <= 0) {
                        throw new IllegalStateException("Asset file is empty, pack: " + stickerPack.name + ", sticker: " + sticker.getImageFileName());
                    }
                    sticker.setSize(bytes.length);


                } catch (IOException | IllegalArgumentException e) {
                    throw new IllegalStateException("Asset file doesn't exist. pack: " + stickerPack.name + ", sticker: " + sticker.getImageFileName(), e);
                }
            }
        }
        return stickers;
    }

    @NonNull
    private static ArrayList<StickerPack> fetchFromContentProvider(@NonNull Cursor cursor,
                                                                   @NonNull Context context) {

        // An empty cursor gives an empty list. Otherwise the do-while reads the current row before
        // calling moveToNext, so the first row is always processed.
        final ArrayList<StickerPack> stickerPackList = new ArrayList<>();
        // An empty cursor gives an empty list. Otherwise the do-while reads the current row before
        // calling moveToNext, so the first row is always processed.
        if (!cursor.moveToFirst()) {
            return stickerPackList;
        }
        do {
            final String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));

            final String descargas = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_descargas"));

            final String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));

            final String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));

            final String trayImageFile = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));

            // These two values are discarded, but getColumnIndexOrThrow still throws
            // IllegalArgumentException if either column is absent.
            cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link"));

            cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link"));

            final String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));

            final String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));

            final String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));

            final String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));

            final long totalsize = cursor.getLong(cursor.getColumnIndexOrThrow("sticker_pack_size"));

            // The tray URI points into the app's files directory: a tray file "x.png" becomes
            // <filesDir>/stickers/x.png. Whether that file exists is not checked here.
            StickerPack stickerPack = new StickerPack(identifier,descargas, name, publisher,trayImageFile,Uri.fromFile(new File(context.getFilesDir()+ "/stickers/" + trayImageFile)),
                    publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);

            // The size is stored as a decimal string, so 20480 becomes "20480".
            stickerPack.setTotalSize(totalsize+"");

            stickerPackList.add(stickerPack);

        } while (cursor.moveToNext());
        return stickerPackList;
    }

    @NonNull
    private static List<Sticker> fetchFromContentProviderForStickers(@NonNull Context context,
                                                                     @NonNull String identifier,
                                                                     @NonNull ContentResolver contentResolver) {



        final Uri uri = getStickerListUri(identifier);
        final Cursor cursor = contentResolver.query(uri, new String[]{"sticker_file_name",
                "sticker_file_name", "sticker_emoji"}, null, null, null);
        List<Sticker> stickers = new ArrayList<>();
        // A null or empty cursor yields an empty list. The count check is why the result of
        // moveToFirst can be ignored.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                final String imageFileName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                final int id_sticker = cursor.getInt(cursor.getColumnIndexOrThrow("sticker_id"));
                final String emojisString = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                final int votes = cursor.getInt(cursor.getColumnIndexOrThrow("sticker_votos"));

                String ruta = context.getFilesDir() + "/stickers/" + imageFileName;

                Sticker sticker = new Sticker(id_sticker,imageFileName, Uri.fromFile(new File(ruta)), Arrays.asList(emojisString.split(",")),false,true,0,false, votes,1);

                stickers.add(sticker);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return stickers;
    }

    @NonNull
    public static byte[] fetchStickerAsset(
            @NonNull String identifier,
            @NonNull String name,
            @NonNull ContentResolver contentResolver) throws IOException {
        // Both streams are closed by try-with-resources, including when the null check throws.
        try (InputStream inputStream = contentResolver.openInputStream(getStickerAssetUri(identifier, name));
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            if (inputStream == null) {
                throw new IOException("cannot read sticker asset:" + identifier + "/" + name);
            }
            int read;
            // The asset is copied in 16384-byte chunks until read returns -1, so the whole asset
            // ends up in memory as one array.
            byte[] data = new byte[16384];
            while ((read = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, read);
            }
            return buffer.toByteArray();
        }
    }

    @NonNull
    private static Uri getStickerListUri(@NonNull String identifier) {
        // Builds a content URI with the path stickers/<identifier>, for example stickers/5, under
        // the provider's authority.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.wastickerapps.stickermujer.stickercontentprovider")
                .appendPath("stickers")
                .appendPath(identifier)
                .build();
    }

    @NonNull
    public static Uri getStickerAssetUri(@NonNull String identifier, @NonNull String stickerName) {
        // Builds a content URI with the path stickers_asset/<identifier>/<stickerName>, for
        // example stickers_asset/5/a.webp. Uri.Builder encodes each path segment separately.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.wastickerapps.stickermujer.stickercontentprovider")
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(stickerName)
                .build();
    }
}
