/*
 * Talks to the sticker server through blocking Volley requests and mirrors the results into shared
 * app state and the app's files directory. Each network method builds a URL from Config, queues a
 * request on the one lazily created queue, and waits on a RequestFuture, so callers must run it on
 * a worker thread. fetchStickerPacks drives the main path: it reads the pack list, then parses
 * each pack's stickers with parseStickers. It downloads the tray and sticker images through
 * fetchImagesPack and downloadSticker, and registers the results in StickerBook and GlobalClass.
 * Images are kept under files/stickers or files/fileaux, named by a path whose "___" separators
 * stand for the server's slashes, and fileInDir keeps every such name inside its directory.
 */
package com.dradanor.WAStickerapps.Api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Provider.StickerContentProvider;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * External runtime dependencies:
 * <p>
 * Volley
 */

public class Api {

    /**
     * Lazy initialized instance of {@link RequestQueue}
     */
    private static volatile RequestQueue sQueue;

    /**
     * Obtains the Volley request queue or creates one if not yet created
     *
     * @param context An instance of {@link Context}
     * @return An instance of {@link RequestQueue}
     */
    private static RequestQueue getQueue(Context context) {
        // Double-checked locking: the unlocked test skips the lock once the queue exists, and the
        // second test under the lock stops two threads that both saw null from each creating a
        // queue; volatile makes the published queue visible to every thread.
        if (sQueue == null) {
            synchronized (Api.class) {
                if (sQueue == null) {
                    // The application context is used so the queue, which lives as long as the
                    // process, keeps no reference to an activity passed in as context.
                    sQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }

        return sQueue;
    }

    /**
     * Fetches the {@link StickerPack} tray image and its {@link Sticker} images from the server
     * <p>
     * Errors are logged and the pack is returned as far as it was completed
     *
     * @param context   An instance of {@link Context}
     * @param stickerPack An instance of {@link StickerPack}
     * @return The pack with its local image uris
     */
    public static StickerPack fetchImagesPack(Context context, StickerPack stickerPack) {
        Log.v(Api.class.getSimpleName(), "fetchStickerPack");

        // Any exception ends the work early, and the caller gets whichever pack object was last
        // assigned, so a rebuilt pack with its tray set may come back with some sticker uris still
        // null.
        try {
            // Pack
            stickerPack = downloadImagePack(context, stickerPack);

            // Stickers
            List<Sticker> stickers = downloadImageSticker(context, stickerPack.getStickers());

            Log.v(Api.class.getSimpleName(), "fetchStickerPack pack: " + stickerPack.getName());
            stickerPack.setStickers(stickers == null ? new ArrayList<>() : stickers);
        } catch (Exception ex) {
            Log.e(Api.class.getSimpleName(), "fetchStickerPack Error: " + ex.getMessage());
            ex.printStackTrace();
        }
        return stickerPack;
    }

    private static StickerPack downloadImagePack(Context context, StickerPack stickerPack) {
        // A non-empty tray uri marks the pack as already prepared, so the download and rebuild are
        // skipped and the same object is returned.
        if (!TextUtils.isEmpty(stickerPack.trayImageUri)) {
            return stickerPack;
        }
        String totalSize = stickerPack.totalSize;

        // The tray is stored locally under this prefixed name, and downloadSticker turns each
        // "___" into '/', so tray_image_file "a.png" is requested as upload/category/a.png on the
        // server.
        String tray_image = "upload___category___" + stickerPack.tray_image_file;

        // Tray logo
        downloadSticker(context, tray_image);

        // A new pack is built instead of changing the input, with its tray uri pointing where
        // downloadSticker saves the file; the uri is set whatever the download returned, since
        // that result is not checked.
        StickerPack newPack = new StickerPack(
                stickerPack.getIdentifier(),
                stickerPack.descargas,
                stickerPack.name,
                Config.Publisher,
                tray_image,
                Uri.fromFile(new File(context.getApplicationContext().getFilesDir() + "/" + "stickers/" + tray_image)),
                stickerPack.publisherEmail,
                stickerPack.publisherWebsite,
                "",
                "");
        // Stickers are carried over from the input pack, because the constructor call above is
        // given none.
        newPack.setStickers(stickerPack.getStickers());
        if (!TextUtils.isEmpty(totalSize)) {
            // totalSize is read as kilobytes and stored as bytes, so "150" becomes 150 * 1024 =
            // "153600"; an empty or null size gives "0".
            newPack.setTotalSize("" + ((long) (Integer.parseInt(totalSize) * 1024)));
        } else {
            newPack.setTotalSize("0");
        }
        return newPack;
    }

    private static List<Sticker> downloadImageSticker(Context context, List<Sticker> sticker) {
        // Stickers
        for (int x = 0; x < sticker.size(); x++) {
            Sticker sticker_u = sticker.get(x);

            // Only stickers without a uri are downloaded, so a second pass over the same list
            // retries just those whose download returned null.
            if (sticker_u.getUri() == null) {

                // The "stickers___" prefix maps to the server's stickers/ folder, while the local
                // file keeps the full prefixed name inside files/stickers.
                String filename = "stickers___" + sticker_u.getImageFileName();
                String filename_local = context.getFilesDir() + "/" + "stickers/" + filename;
                // The uri stays null where the download failed
                if (downloadSticker(context, filename) != null) {
                    sticker_u.setUri(Uri.fromFile(new File(filename_local)));
                }
            }
        }
        // The list is changed in place and the same object is returned.
        return sticker;
    }

    //Aumenta los votos
    public static void votoGif(final Context context, int inc, int id) {
        // Sends the vote as a GET to actualizar-votos.php with inc and id, then reads the reply as
        // the same sticker list parseStickers expects and merges it into GlobalClass.
        String url = Uri.parse(Config.FileEntry).buildUpon()
                .appendPath("actualizar-votos" + ".php")
                .appendQueryParameter("inc", (inc + ""))
                .appendQueryParameter("id", (id + ""))
                .build().toString();

        JSONObject jobj;
        RequestFuture<JSONObject> futureStickers = RequestFuture.newFuture();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, futureStickers, futureStickers);
        futureStickers.setRequest(jsonObjReq);
        try {
            Api.getQueue(context).add(jsonObjReq);
            // get() blocks until the future, acting as both listener and error listener, is
            // completed by Volley; a failed request arrives as ExecutionException.
            jobj = futureStickers.get();
            GlobalClass.addListStickerExisting(parseStickers(context, jobj));
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        } catch (JSONException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        }
    }


    /*
     * Envía el voto de un sticker.
     * */
    public static void votoSticker(final Context context, int voto, int contador_id) {
        // Same blocking request-and-merge pattern as votoGif, against votos.php with the vote
        // value as vto and the counter id as cid.
        String url = Uri.parse(Config.FileEntry).buildUpon()
                .appendPath("votos" + ".php")
                .appendQueryParameter("vto", (voto + ""))
                .appendQueryParameter("cid", (contador_id + ""))
                .build().toString();

        JSONObject jobj;
        RequestFuture<JSONObject> futureStickers = RequestFuture.newFuture();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, futureStickers, futureStickers);
        futureStickers.setRequest(jsonObjReq);
        try {
            Api.getQueue(context).add(jsonObjReq);
            jobj = futureStickers.get();
            GlobalClass.addListStickerExisting(parseStickers(context, jobj));
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        } catch (JSONException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        }
    }

    /**
     * Reports a download of the given counter id to descargas.php; the id is already text, so it
     * is appended without conversion.
     */
    public static void votodescargas(final Context context, String contador_id) {
        String url = Uri.parse(Config.FileEntry).buildUpon()
                .appendPath("descargas" + ".php")
                .appendQueryParameter("cid", (contador_id + ""))
                .build().toString();

        JSONObject jobj;
        RequestFuture<JSONObject> futureStickers = RequestFuture.newFuture();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, futureStickers, futureStickers);
        futureStickers.setRequest(jsonObjReq);
        try {
            Api.getQueue(context).add(jsonObjReq);
            jobj = futureStickers.get();
            GlobalClass.addListStickerExisting(parseStickers(context, jobj));
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        } catch (JSONException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        }
    }

    /**
     * Turns the MaterialWallpaper array into Sticker objects, reusing any sticker GlobalClass
     * already holds by id, so that shared instance gets the fresh vote count rather than a second
     * copy.
     */
    private static List<Sticker> parseStickers(final Context context, JSONObject jsonObject) throws JSONException {
        // A missing key throws JSONException to the caller instead of giving an empty list; an
        // empty array gives an empty list.
        final JSONArray array = jsonObject.getJSONArray("MaterialWallpaper");
        final List<Sticker> stickers = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject stickerObject = array.getJSONObject(i);
                final String imageFileName = "stickers___" + (stickerObject.getString("image"));
                int idsticker = stickerObject.getInt("id");


                // Sticker not known yet: download its image in the background
                if (GlobalClass.getStickerId(idsticker) == null) {
                    try {

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                downloadSticker(context, imageFileName);
                            }
                        };
                        thread.start();

                    } catch (OutOfMemoryError oume) {

                    }
                }

                // The uri points where downloadSticker will save the file, whether or not it is
                // there yet.
                String file_url = context.getFilesDir() + "/" + "stickers/" + imageFileName;

                // -1 means the id is not in GlobalClass's list; any other value is the index of
                // the existing instance.
                int getpos_id = GlobalClass.getpos_id(idsticker);
                if (getpos_id == -1) {
                    // New stickers start with an empty emoji list and all three flags false;
                    // cat_id, votos and permitido come straight from the JSON and throw if absent
                    // or not convertible to int.
                    stickers.add(new Sticker(idsticker,
                            imageFileName,
                            Uri.fromFile(new File(file_url)),
                            new ArrayList<String>(),
                            false,
                            false,
                            stickerObject.getInt("cat_id"),
                            false,
                            stickerObject.getInt("votos"),
                            stickerObject.getInt("permitido")));
                } else {
                    // The existing object is updated in place, so every holder of it sees the new
                    // vote count.
                    Sticker stickervoto = GlobalClass.getStickers().get(getpos_id);
                    stickervoto.setVotos(stickerObject.getInt("votos"));
                    stickers.add(GlobalClass.getStickers().get(getpos_id));

                }
            }
        }

        return stickers;
    }


    /**
     * Downloads an image synchronously, using the cached copy if present.
     *
     * @param context    An instance of {@link Context}
     * @param stickerUrl The url to the image
     * @return An instance of {@link File} with the image data or <code>null</code> on error
     */
    public static File downloadSticker(Context context, String stickerUrl) {
        // Try to get cached file
        File cached = getCachedFile(context, "stickers", stickerUrl);
        // On a cache hit no request is made and the existing file is returned.
        if (cached == null) {
            // Create the request: each "___" of the name is a '/' of the server's path
            String url = Uri.parse(Config.FileEntry).buildUpon()
                    .appendEncodedPath(Uri.encode(stickerUrl.replace("___", "/"), "/"))
                    .build().toString();

            // "stickers___x.png" is requested as stickers/x.png under FileEntry: Uri.encode
            // escapes everything but '/', and appendEncodedPath adds that text without encoding it
            // again.
            RequestFuture<byte[]> futureImage = RequestFuture.newFuture();
            // No params are passed and Volley's own caching is off, so the files directory is the
            // only cache.
            InputStreamVolleyRequest isRequest = new InputStreamVolleyRequest(Request.Method.GET, url, futureImage, futureImage, null);
            futureImage.setRequest(isRequest);

            try {
                // Add the request to the queue
                Api.getQueue(context).add(isRequest);
                // The file is saved under the unchanged name, so the next call with that name
                // finds it in getCachedFile; a failed request or write leaves cached null.
                cached = saveFileToCache(context, "stickers", stickerUrl, futureImage.get());
            } catch (InterruptedException ex) {

            } catch (ExecutionException ex) {
                Log.i(Api.class.getSimpleName(), "Error downloading " + stickerUrl + ": " + ex);
            } catch (IOException e) {
                Log.i(Api.class.getSimpleName(), "Error writing file " + stickerUrl);
            }
        }

        return cached;
    }


    /**
     * Obtains the cache directory for certain data type or creates one if not yet created
     *
     * @param context  An instance of {@link Context}
     * @param dataType The desired data type
     * @return An instance of {@link File} with the directory's path
     */
    private static File getDataDir(Context context, String dataType) {
        // A directory that cannot be created shows up later as an IOException from
        // FileOutputStream in saveFileToCache.
        File dataDir = new File(context.getFilesDir(), dataType);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        return dataDir;
    }

    /**
     * Saves the image file to local cache folder
     *
     * @param context   An instance of {@link Context}
     * @param dataType  The desired data type
     * @param imagePath The image path
     * @param imageData An array of bytes with the file data
     * @return An instance of {@link File} with the saved image data
     * @throws IOException if the file can't be written
     */
    private static File saveFileToCache(Context context, String dataType, String imagePath, byte[] imageData) throws IOException {
        File dataDir = getDataDir(context, dataType);
        File file = fileInDir(dataDir, imagePath);

        // try-with-resources closes the stream even when write throws; an existing file with the
        // same name is overwritten.
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            outStream.write(imageData);
        }

        return file;
    }


    /**
     * Retrieves the file in the cache folder if exists or <code>null</code> if not
     *
     * @param context   An instance of {@link Context}
     * @param dataType  The desired data type
     * @param imagePath The image path
     * @return An instance of {@link File} with the image data or <code>null</code> if not found
     */
    private static File getCachedFile(Context context, String dataType, String imagePath) {
        File dataDir = getDataDir(context, dataType);
        File file;
        // A name that escapes the directory counts as not cached; saveFileToCache rejects it too,
        // so downloadSticker logs a write error instead of storing it.
        try {
            file = fileInDir(dataDir, imagePath);
        } catch (IOException e) {
            return null;
        }
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Resolves a file name inside the given directory
     *
     * @param dataDir   The directory
     * @param imagePath The file name
     * @return An instance of {@link File} inside the directory
     * @throws IOException if the name resolves to a location outside the directory
     */
    private static File fileInDir(File dataDir, String imagePath) throws IOException {
        File file = new File(dataDir, imagePath);
        // Canonical paths resolve ".." and symlinks, so "../x" fails; the trailing separator stops
        // a sibling such as stickers2 from passing as a path inside stickers.
        String base = dataDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name " + imagePath);
        }
        return file;
    }

    /**
     * Loads the gif list for a fixed category and merges it into GlobalClass; no image is
     * downloaded here, since each gif carries a remote thumbnail uri.
     */
    public static void fetchEmoticonosGif(Context context) {
        String url = Uri.parse(Config.Entry_gif).buildUpon()
                .appendQueryParameter("cat_id", "8")
                .build().toString();
        JSONObject jobj;

        RequestFuture<JSONObject> futureStickers = RequestFuture.newFuture();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, futureStickers, futureStickers);
        futureStickers.setRequest(jsonObjReq);

        try {
            Api.getQueue(context).add(jsonObjReq);
            jobj = futureStickers.get();
            GlobalClass.addListEmoticonosGifExisting(parseEmoticonosGif(jobj));
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.i(Api.class.getSimpleName(), "ExecutionException: " + e.toString());
        } catch (JSONException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        }
    }

    private static List<EmoticonosGif> parseEmoticonosGif(JSONObject jsonObject) throws JSONException {
        final JSONArray array = jsonObject.getJSONArray("MaterialWallpaper");
        final List<EmoticonosGif> gifs = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject gifObject = array.getJSONObject(i);
                // The local name follows the same "___" scheme with a thumbs prefix, while the uri
                // points directly at the server's thumbnail folder.
                String imageFileName = "thumbs___" + gifObject.getString("images");
                String img_url = Uri.parse("http://stickers.example//upload/thumbs/").buildUpon()
                        .appendPath(gifObject.getString("images"))
                        .build().toString();
                gifs.add(new EmoticonosGif(gifObject.getInt("id"),
                        imageFileName,
                        Uri.parse(img_url),
                        gifObject.getInt("votos")));
            }
        }

        return gifs;
    }

    /**
     * Downloads a full size gif synchronously, using the cached copy if present.
     *
     * @param context    An instance of {@link Activity}
     * @param stickerUrl The url to the image
     * @return An instance of {@link File} with the image data or <code>null</code> on error
     */
    public static File downloadGifGrande(Activity context, String stickerUrl) {
        // Full-size gifs use their own fileaux directory, so they cannot collide with stickers of
        // the same name in files/stickers.
        File cached = getCachedFile(context, "fileaux", stickerUrl); // Try to get cached file
        if (cached == null) {
            // The name must contain "___", and only the part after the first one is requested:
            // "thumbs___a.gif" fetches a.gif under IMAGES_URL, and a name without it throws
            // ArrayIndexOutOfBoundsException.
            String[] split = stickerUrl.split("___");
            String url = Uri.parse(Config.IMAGES_URL).buildUpon()
                    .appendPath(split[1])
                    .build().toString();
            RequestFuture<byte[]> futureImage = RequestFuture.newFuture();
            InputStreamVolleyRequest isRequest = new InputStreamVolleyRequest(Request.Method.GET,
                    url, futureImage, futureImage, null);
            futureImage.setRequest(isRequest);
            try {
                Api.getQueue(context).add(isRequest); // Add the request to the queue
                cached = saveFileToCache(context, "fileaux", stickerUrl, futureImage.get());
            } catch (InterruptedException ex) {
                Log.i(Api.class.getSimpleName(), "Error writing file " + stickerUrl);
            } catch (ExecutionException ex) {
                // A failed request is shown to the user as a dialog, posted to the UI thread
                // because this method blocks on a worker thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalClass.dialogoUnico(context, context.getString(R.string.internet_error));
                    }
                });
            } catch (IOException e) {
                Log.i(Api.class.getSimpleName(), "Error writing file " + stickerUrl);
            }
        }

        return cached;
    }


    /**
     * Loads the catalogue: every pack of the server with its stickers, its tray and sticker images
     * downloaded, into StickerBook, and its stickers into GlobalClass.
     */
    public static void fetchStickerPacks(Context context) {
        // The first failure stops the loop; packs handled before it stay registered, and the rest
        // are not loaded.
        try {
            JSONArray packs = getJson(context, Config.Entry_gif).getJSONArray("MaterialWallpaper");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                // cid serves both as the pack identifier and as the cat_id query that fetches that
                // pack's stickers.
                String cid = pack.getString("cid");
                String url = Uri.parse(Config.Entry_gif).buildUpon()
                        .appendQueryParameter("cat_id", cid)
                        .build().toString();
                List<Sticker> stickers = parseStickers(context, getJson(context, url));
                // The pack starts with an empty tray uri, so downloadImagePack always downloads
                // its tray and rebuilds it.
                StickerPack stickerPack = fetchImagesPack(context, new StickerPack(cid, pack.getString("descargas"),
                        pack.getString("category_name"), Config.Publisher, pack.getString("category_image"),
                        "", "", "", "", stickers, pack.getString("total_size")));
                StickerBook.addStickerPackExisting(stickerPack, -1);
                GlobalClass.addListStickerExisting(stickerPack.getStickers());
            }
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.i(Api.class.getSimpleName(), "ExecutionException: " + e.toString());
        } catch (JSONException e) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + e.toString());
        }
    }

    /**
     * Blocking helper for fetchStickerPacks: it queues a JSON GET, waits for the reply, and leaves
     * all errors to the caller.
     */
    private static JSONObject getJson(Context context, String url) throws InterruptedException, ExecutionException {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
        future.setRequest(request);
        Api.getQueue(context).add(request);
        return future.get();
    }

    /*
  Url play store y itunes
 */
    public static void url_Stickers(final Context context) {
        // Asks the links service for this app's store links, keyed by the package name from
        // getOpPackageName.
        String url = Uri.parse(Config.URL_STICKERS).buildUpon()
                .appendQueryParameter("enlace", ("" + context.getOpPackageName()))
                .build().toString();
        JSONObject jobj;
        JSONArray array;

        RequestFuture<JSONObject> futureEnlaces = RequestFuture.newFuture();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, futureEnlaces, futureEnlaces);
        futureEnlaces.setRequest(jsonObjReq);

        try {
            Api.getQueue(context).add(jsonObjReq);
            jobj = futureEnlaces.get();
            array = jobj.getJSONArray("MaterialWallpaper");
            if (array != null) {
                // Every row overwrites the same two static fields, so with several rows the last
                // one wins, and with none they keep their previous values.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject enlaceObject = array.getJSONObject(i);
                    StickerContentProvider.AndroidPlayStore_Link = enlaceObject.getString("enlaceandroid");
                    StickerContentProvider.IosAppStore_Link = enlaceObject.getString("enlaceios");
                }
            }
        } catch (InterruptedException ex) {

        } catch (ExecutionException ex) {
            Log.i(Api.class.getSimpleName(), "Error parsing JSON: " + ex.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Simple Volley request that returns the raw response bytes
     */
    private static class InputStreamVolleyRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> mListener;
        /**
         * Form parameters returned by getParams; both callers in Api pass null, so no body
         * parameters are sent.
         */
        private Map<String, String> mParams;
        /**
         * Set on Volley's network thread in parseNetworkResponse and holds the headers of the last
         * response.
         */
        public Map<String, String> responseHeaders;

        /**
         * @param method        http method
         * @param url           http request url
         * @param listener      Listener
         * @param errorListener error listener,
         * @param params        the params which needs to be passed
         */
        public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                        Response.ErrorListener errorListener, HashMap<String, String> params) {
            super(method, url, errorListener);
            // Volley's disk cache is turned off, since Api keeps downloaded files in the files
            // directory itself.
            setShouldCache(false);
            mListener = listener;
            mParams = params;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            // Hands the raw bytes to the listener, which for Api's callers is the RequestFuture
            // they are blocked on.
            mListener.onResponse(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Keep the response headers.
            responseHeaders = response.headers;
            // The body is passed on unparsed; cache headers are still computed for the Response,
            // although caching is off for this request.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
