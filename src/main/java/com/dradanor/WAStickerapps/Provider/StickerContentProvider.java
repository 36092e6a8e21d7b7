/*
 * Answers WhatsApp's content queries from StickerBook's packs held in memory. Each query and file
 * open first runs StickerBook.init, so a process with no activity still has the saved packs. The
 * uri is then matched to one of four shapes. Pack and sticker cursors are built fresh on each
 * call, and asset opens return a read-only descriptor of the file on disk. The store links are
 * static fields shared by every pack row, and all writes are refused.
 */
package com.dradanor.WAStickerapps.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

/**
 * Serves StickerBook's packs to WhatsApp: metadata (every pack), metadata/<id> (one pack),
 * stickers/<id> (its stickers) and stickers_asset/<id>/<file> (the bytes of a sticker or tray).
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Must equal the authority declared for this provider, or WhatsApp's uris will not reach it.
     */
    public static final String AUTHORITY = "com.wastickerapps.stickermujer.stickercontentprovider";
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("metadata").build();
    /**
     * The store links of the app, set by Api.url_Stickers.
     */
    public static String AndroidPlayStore_Link = "";
    public static String IosAppStore_Link = "";

    /**
     * Codes that MATCHER returns. NO_MATCH is -1, which falls to the default branches and throws.
     */
    private static final int METADATA = 1, METADATA_PACK = 2, STICKERS = 3, ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        // Each * matches exactly one path segment, so metadata/<id> takes one id and
        // stickers_asset takes an id and a file name.
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", ASSET);
    }

    /**
     * MatrixCursor pairs values with columns by position, so this order must match the values in
     * packCursor's rows.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_descargas", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "sticker_pack_size"};
    /**
     * The row values in query follow this order: id, file name, joined emojis, votes.
     */
    private static final String[] STICKER_COLUMNS = {"sticker_id", "sticker_file_name", "sticker_emoji", "sticker_votos"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Loads the saved packs when the book is empty, so a query into a fresh process still
        // finds them.
        StickerBook.init(getContext());
        switch (MATCHER.match(uri)) {
            case METADATA:
                return packCursor(StickerBook.getAllStickerPacks());
            case METADATA_PACK:
                StickerPack pack = StickerBook.getStickerPackById(uri.getLastPathSegment());
                // An unknown id gives an empty cursor, not an error.
                return packCursor(pack == null ? Collections.<StickerPack>emptyList() : Collections.singletonList(pack));
            case STICKERS:
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                StickerPack stickerPack = StickerBook.getStickerPackById(uri.getLastPathSegment());
                if (stickerPack != null) {
                    for (Sticker sticker : stickerPack.getActualStickers()) {
                        // The emojis go out as one comma-joined string, and a null list becomes
                        // "". For example, a list of two emojis gives them separated by one comma.
                        String emojis = sticker.getEmojis() == null ? "" : TextUtils.join(",", sticker.getEmojis());
                        cursor.addRow(new Object[]{sticker.getId(), sticker.getImageFileName(), emojis, sticker.getVotos()});
                    }
                }
                return cursor;
            default:
                // Any other uri, stickers_asset included, cannot be queried and throws here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private MatrixCursor packCursor(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
        for (StickerPack pack : packs) {
            // TextUtils.isEmpty counts null as empty, so a null or empty size is sent as "0".
            cursor.addRow(new Object[]{pack.identifier, pack.descargas, pack.name, pack.publisher, pack.tray_image_file,
                    AndroidPlayStore_Link, IosAppStore_Link, pack.publisherEmail, pack.publisherWebsite,
                    pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, TextUtils.isEmpty(pack.totalSize) ? "0" : pack.totalSize});
        }
        return cursor;
    }

    /**
     * A sticker's file is the one its uri names: filesDir/stickers for the server's, filesDir/<id>
     * for the user's own; the tray's is the pack's tray uri.
     */
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        StickerBook.init(getContext());
        List<String> segments = uri.getPathSegments();
        StickerPack pack = MATCHER.match(uri) == ASSET ? StickerBook.getStickerPackById(segments.get(1)) : null;
        if (pack == null) {
            throw new FileNotFoundException(uri.toString());
        }
        String name = segments.get(2);
        // The tray name is checked first. A sticker whose id equals the same name takes its place,
        // because the sticker check runs after.
        Uri fileUri = name.equals(pack.tray_image_file) ? pack.getTrayImageUri() : null;
        Sticker sticker = pack.getStickerById(name);
        if (sticker != null) {
            fileUri = sticker.getUri();
        }
        if (fileUri == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // Only the path part of the uri is opened, as a local file.
        File file = new File(fileUri.getPath());
        // open throws FileNotFoundException for a missing file. Offset 0 with UNKNOWN_LENGTH hands
        // over the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                // Results of several rows use the dir type and one pack's row uses the item type,
                // following Android's cursor MIME convention.
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case ASSET:
                // Every asset, the tray included, is reported as webp.
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The provider is read-only; insert, delete and update always throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
