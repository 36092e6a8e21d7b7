/*
 * Stores app settings and sticker and GIF lists in the app's private SharedPreferences file, which
 * is named after the package; lists are turned into JSON with Gson, and Uri fields pass through
 * UriSerializer and UriDeserializer as plain strings. It also exports a sticker pack as a zip
 * holding its JSON description and .webp images, and imports such a zip back into a pack folder
 * under the app's files directory. The zip work runs in AsyncTask subclasses: doInBackground does
 * the file work and onPostExecute shows the result on the main thread. createZip and parseZip
 * share the "fileaux" folder under the files directory as scratch space, and parseZip clears the
 * static zip flag when an import ends. encodeFile and decodeFile encrypt and decrypt with AES
 * under one fixed key, so each can only undo the other.
 */
package com.dradanor.WAStickerapps.Config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.ExternalPacksManager;
import com.dradanor.WAStickerapps.FilesUtils;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class DataArchiver {
    /**
     * Public flag shared across the app; parseZip.onPostExecute resets it to false at the end of
     * every import, whether the import failed or not.
     */
    public static boolean zip = false;
    /**
     * Chunk size used by zip, both for its BufferedInputStream and for each read into the copy
     * buffer.
     */
    private static int BUFFER = 8192;

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a read right
     * after this call already sees the new value. Any exception, such as one from a null context,
     * is swallowed.
     */
    public static void writePosicionMenu(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("PosicionMenu", i);
            edit.apply();
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 when context or its package name is null, and also when nothing has been stored
     * yet.
     */
    public static int readPosicionMenu(Context context) {
        if (context == null || context.getPackageName() == null) {
            return 0;
        }
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("PosicionMenu", 0);
    }

    public static void writePosicionMenu_scroll_2(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("PosicionMenu_scroll_2", i);
            edit.apply();
        } catch (Exception e) {

        }
    }

    public static int readPosicionMenu_scroll_2(Context context) {
        // A null context gives 0, the same value as when the key was never written.
        return context != null ? context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("PosicionMenu_scroll_2", 0) : 0;
    }

    public static void writeNumero_videos_abs(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("Numero_videos_abs", i);
            edit.apply();
        } catch (Exception e) {

        }
    }

    /**
     * The default of -1 lets callers tell "never stored" apart from any stored count of 0 or more.
     */
    public static int readNumero_videos_abs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("Numero_videos_abs", -1);
    }

    public static void writeOrden_stickers_mios(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("Orden_stickers_mios", i);
            edit.apply();
        } catch (Exception e) {

        }
    }

    /**
     * Defaults to -1 when unset. Each ordering and view key in this class has its own default, for
     * example 0 for the top order and 2 for the new order.
     */
    public static int readOrden_stickers_mios(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("Orden_stickers_mios", -1);
    }

    /**
     * Unlike the void writers above, this writer and the ones after it report failure by returning
     * false instead of swallowing the exception silently.
     */
    public static boolean writeOrden_stickers_top(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("Orden_stickers_top", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readOrden_stickers_top(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("Orden_stickers_top", 0);
    }

    public static boolean writeOrden_stickers_new(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("Orden_stickers_new", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readOrden_stickers_new(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("Orden_stickers_new", 2);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException inside
     * the try, and the method returns false.
     */
    public static boolean writeVistaPack_mios(Boolean bool, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putBoolean("VistaPack_mios", bool);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the primitive from getBoolean boxed, defaulting to false, so the result is never
     * null.
     */
    public static Boolean readVistaPack_mios(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("VistaPack_mios", false);
    }

    public static boolean writeVistaStickers_mios(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("VistaStickers_mios", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Defaults to 3 when unset, as do the other VistaStickers keys and the two VistaGif keys.
     */
    public static int readVistaStickers_mios(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("VistaStickers_mios", 3);
    }

    public static boolean writeVistaStickers_top(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("VistaStickers_top", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readVistaStickers_top(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("VistaStickers_top", 3);
    }

    public static boolean writeVistaStickers_new(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("VistaStickers_new", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readVistaStickers_new(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("VistaStickers_new", 3);
    }

    public static boolean writeVistaPack_otros(Boolean bool, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putBoolean("VistaPack_otros", bool);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Boolean readVistaPack_otros(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("VistaPack_otros", false);
    }

    /**
     * Stored under the bare key "Entrada", while the counter below uses a key prefixed with the
     * package name. A writer and its reader must use the same key form.
     */
    public static boolean writeEntrada(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("Entrada", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readEntrada(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("Entrada", 0);
    }

    public static boolean writeNentradas(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            // The key is the package name followed by "Nentradas", and readNentradas must build it
            // the same way.
            edit.putInt(context.getPackageName() + "Nentradas", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readNentradas(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(context.getPackageName() + "Nentradas", 0);
    }

    public static boolean writeHelp(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            // The key is the package name followed by "help". readHelp defaults it to -1 when
            // unset.
            edit.putInt(context.getPackageName() + "help", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readHelp(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(context.getPackageName() + "help", -1);
    }

    /**
     * No writer for this key appears in this class; when the key is missing, a fixed default name
     * is returned.
     */
    public static String readNombreUsuario(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getPackageName() + "nombreUsuario", "DemoStudio");
    }

    /**
     * Stores the own and whitelisted packs as JSON under the key "<package>stickerbook". Returns
     * false if serialization or preference access throws. The key must match the one read by
     * readStickerPackJSON.
     */
    public static boolean writeStickerBookJSON(List<StickerPack> list, Context context) {
        // Packs that are neither the user's own nor whitelisted are left out of the JSON. After
        // the next readStickerPackJSON they are therefore absent.
        List<StickerPack> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMia() || list.get(i).getIsWhitelisted()) {
                arrayList.add(list.get(i));
            }
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The anonymous TypeToken subclass keeps the generic element type at runtime. Without
            // it, Gson would not know to write each element as a StickerPack.
            String json = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create().toJson(arrayList, new TypeToken<ArrayList<StickerPack>>() {}.getType());
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(context.getPackageName() + "stickerbook", json);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the list stored by writeStickerBookJSON. A null context or a missing key gives an
     * empty string, for which Gson returns null, so the method returns an empty list. It also
     * repairs image file names of native stickers in the user's own packs, as described below.
     */
    public static ArrayList<StickerPack> readStickerPackJSON(Context context) {
        String string;
        ArrayList<StickerPack> arrayList = new ArrayList<>();
        if (context != null) {
            string = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getPackageName() + "stickerbook", "");
        } else {
            string = "";
        }
        Type type = new TypeToken<ArrayList<StickerPack>>() {
        }.getType();
        try {
            // If parsing throws, the assignment never happens and arrayList keeps the empty list
            // created above, which is then returned.
            arrayList = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create().fromJson(string, type);
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).getMia()) {
                        for (int i2 = 0; i2 < arrayList.get(i).getStickers().size(); i2++) {
                            // Only own packs are scanned, and only native stickers whose image
                            // name has no '-' are changed. A name that already has a dash is left
                            // as is, so repeated reads do not prefix it twice.
                            if (arrayList.get(i).getStickers().get(i2).getNativa() && arrayList.get(i).getStickers().get(i2).getImageFileName().split("-").length < 2) {
                                // The folder segment just before the file name becomes the prefix.
                                // For example, a Uri ending in ".../pack42/a.webp" splits into
                                // [..., "pack42", "a.webp"], and the name "a.webp" becomes
                                // "pack42-a.webp".
                                String[] split = arrayList.get(i).getStickers().get(i2).getUri().toString().split("/");
                                arrayList.get(i).getStickers().get(i2).setImage_file(split[split.length - 2] + "-" + arrayList.get(i).getStickers().get(i2).getImageFileName());
                            }
                        }
                    }
                }
            }
        } catch (JsonParseException e) {
            Log.e("JsonParseException", "" + e);
        }
        // Only JsonParseException is caught above, so an exception raised during the name repair
        // reaches the caller instead of this empty-list fallback.
        return arrayList == null ? new ArrayList<>() : arrayList;
    }

    /**
     * Null entries are dropped before serializing, so the stored JSON array has no null elements.
     * The key is the package name followed by "stickers".
     */
    public static boolean writeStickersJSON(List<Sticker> list, Context context) {
        List<Sticker> docs = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                docs.add(list.get(i));
            }
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String json = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create().toJson(docs, new TypeToken<ArrayList<Sticker>>() {}.getType());
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(context.getPackageName() + "stickers", json);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mirrors readStickersJSON's counterpart for packs, but works on a flat sticker list. It
     * applies the same dash-prefix repair to each native sticker and checks each element for null
     * first.
     */
    public static ArrayList<Sticker> readStickersJSON(Context context) {
        String string;
        ArrayList<Sticker> arrayList = new ArrayList<>();
        if (context != null) {
            string = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getPackageName() + "stickers", "");
        } else {
            string = "";
        }
        Type type = new TypeToken<ArrayList<Sticker>>() {
        }.getType();
        try {
            arrayList = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create().fromJson(string, type);
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    // The same rule as for packs applies: the image name is prefixed with the
                    // parent folder segment of the sticker's Uri only when the name contains no
                    // '-'.
                    if (arrayList.get(i) != null && arrayList.get(i).getNativa() && arrayList.get(i).getImageFileName().split("-").length < 2) {
                        String[] split = arrayList.get(i).getUri().toString().split("/");
                        arrayList.get(i).setImage_file(split[split.length - 2] + "-" + arrayList.get(i).getImageFileName());
                    }
                }
            }
        } catch (JsonParseException e) {
            Log.e("readStickersJSON", "" + e);
        }
        return arrayList == null ? new ArrayList<>() : arrayList;
    }

    /**
     * Each input is stored under its base name only (the text after the last '/'). Two inputs with
     * the same base name make putNextEntry throw on the duplicate. A missing or unreadable input
     * also stops the loop. In either case the exception is only printed, and the partial archive
     * is left at zipPath.
     */
    public static void zip(ArrayList<String> files, String zipPath) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            byte[] buffer = new byte[BUFFER];
            for (int i = 0; i < files.size(); i++) {
                Log.v("Compress", "Adding: " + files.get(i));
                // Each input is read in BUFFER-sized chunks and copied straight into its entry.
                FileInputStream fileInputStream = new FileInputStream(files.get(i));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                // For example, the input path ".../files/p1/p1-cat.webp" becomes the entry
                // "p1-cat.webp", so the archive is flat.
                zipOutputStream.putNextEntry(new ZipEntry(files.get(i).substring(files.get(i).lastIndexOf("/") + 1)));
                while (true) {
                    int read = bufferedInputStream.read(buffer, 0, BUFFER);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(buffer, 0, read);
                }
                // Each input stream is closed after its entry is copied, so one open file is held
                // at a time.
                bufferedInputStream.close();
            }
            // Closing the ZipOutputStream writes the archive's central directory. If the loop
            // throws before this line, the file at zipPath lacks it.
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of zipPath into targetDir, creating targetDir first. Any exception ends
     * the extraction. It is printed and not passed on, so the caller sees no failure and may find
     * only part of the files.
     */
    public static void unzip(String zipPath, String targetDir) {
        dirChecker(targetDir);
        try {
            FileInputStream fileInputStream = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            while (true) {
                // getNextEntry returns null after the last entry, which closes the stream and ends
                // the method.
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    Log.w("DECOMPRESSING FILE", nextEntry.getName());
                    // Directory entries are created under targetDir, as the files are.
                    if (nextEntry.isDirectory()) {
                        dirChecker(targetDir + "/" + nextEntry.getName());
                    } else {
                        // Skip entries that would land outside the target directory
                        File outFile = new File(targetDir, nextEntry.getName());
                        // Appending the separator keeps a sibling folder from passing the check.
                        // With targetDir "/files/p", an entry "../p2/x" resolves to "/files/p2/x",
                        // which does not start with "/files/p/", so it is skipped.
                        if (!outFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                            zipInputStream.closeEntry();
                            continue;
                        }
                        // The parent folder must already exist. A file entry listed before its
                        // directory entry makes FileOutputStream throw, which stops the whole
                        // extraction.
                        FileOutputStream fileOutputStream = new FileOutputStream(targetDir + "/" + nextEntry.getName());
                        while (true) {
                            // Copies one byte per read call; ZipInputStream returns -1 at the end
                            // of the current entry, not at the end of the archive.
                            int read = zipInputStream.read();
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(read);
                        }
                        zipInputStream.closeEntry();
                        fileOutputStream.close();
                    }
                } else {
                    zipInputStream.close();
                    Log.w("ENDED DECOMPRESSING", "DONEEEEEE");
                    return;
                }
            }
        } catch (Exception e) {
            // The exception is only printed to standard output.
            System.out.println(e);
        }
    }

    /**
     * Returns true only when name, resolved against base, has a canonical path strictly inside
     * base. For example, base "/files" with name "../shared" resolves to "/shared" and gives
     * false. An IOException from path resolution also gives false. A null name makes the File
     * constructor throw NullPointerException, which is not caught here.
     */
    private static boolean isInsideDir(File base, String name) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * mkdirs also creates any missing parent folders. Its result is not checked, so a failure
     * shows up later when files are written into the folder.
     */
    private static void dirChecker(String dir) {
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Writes "<dir>/<identifier>.json" and returns that File even when the write failed with an
     * IOException, which is only logged.
     */
    private static File stickerPackToJSONFile(StickerPack stickerPack, String dir) {
        File file = null;
        try {
            // The pack is serialized as one object, with its Uri fields written as plain strings
            // by UriSerializer.
            String json = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create().toJson(stickerPack, StickerPack.class);
            // The file name comes from the pack identifier, so JSONFileToStickerPack can find it
            // again from the same identifier.
            file = new File(dir, stickerPack.getIdentifier() + ".json");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return file;
    }

    /**
     * Reads "<dir>/<identifier>.json". A missing or unreadable file leaves the text empty, so Gson
     * yields null and the caller gets null. Lines are joined without newlines, which JSON
     * tolerates.
     */
    private static StickerPack JSONFileToStickerPack(String identifier, String dir) {
        String json;
        try {
            InputStream fileInputStream = new FileInputStream(new File(dir, identifier + ".json"));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            fileInputStream.close();
            json = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
            json = "";
        } catch (IOException e2) {
            Log.e("login activity", "Can not read file: " + e2.toString());
            json = "";
        }
        try {
            // Gson returns null for empty text, which here means a missing or unreadable file.
            return new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create().fromJson(json, StickerPack.class);
        } catch (JsonParseException e3) {
            return null;
        }
    }

    /**
     * AsyncTask must be created and executed on the main thread, so the task is posted there; this
     * lets the method be called from any thread. The activity is also the context parseZip uses to
     * show its dialogs.
     */
    public static void importZipFileToStickerPack(final String zipPath, final Activity activity) {

        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     new parseZip(activity,zipPath).execute();
                }
            });
    }

    /**
     * Encrypts file inputPath into file outputPath. Closing the
     * CipherOutputStream writes the final block; without the close the output is truncated. The
     * 8-byte reads only set the chunk size, because the cipher buffers to its own block size.
     */
    public static void encodeFile(String inputPath, String outputPath) throws Exception {
        InputStream fileInputStream = new FileInputStream(inputPath);
        FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
        // Arrays.copyOf cuts the key bytes to exactly 16, or pads them with zeros if shorter,
        // giving a 128-bit AES key. decodeFile builds the same key.
        SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf("ENCRYPTION_KEY_PLACEHOLDER".getBytes(), 16), "AES");
        // Plain "AES" leaves the mode and padding to the provider's default, so decodeFile must
        // ask for the same transformation for the data to round-trip.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);
        byte[] buffer = new byte[8];
        while (true) {
            int read = fileInputStream.read(buffer);
            if (read != -1) {
                cipherOutputStream.write(buffer, 0, read);
            } else {
                cipherOutputStream.flush();
                cipherOutputStream.close();
                fileInputStream.close();
                return;
            }
        }
    }

    /**
     * The key and transformation must match encodeFile. The
     * caller's stream is closed here. The output file is created before any decryption, so it
     * exists even if decryption throws.
     */
    public static void decodeFile(InputStream inputStream, String outputPath) throws Exception {
        // The stream is wrapped in a CipherInputStream, which decrypts as it reads.
        FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
        SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf("ENCRYPTION_KEY_PLACEHOLDER".getBytes(), 16), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // Bytes read through the cipher are already plaintext; the padding at the end is removed
        // when the stream reaches the end of its input.
        CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
        byte[] buffer = new byte[8];
        while (true) {
            int read = cipherInputStream.read(buffer);
            if (read != -1) {
                fileOutputStream.write(buffer, 0, read);
            } else {
                fileOutputStream.flush();
                fileOutputStream.close();
                cipherInputStream.close();
                return;
            }
        }
    }

    /**
     * Must be called on the main thread with a context that can show a dialog, because createZip
     * builds a ProgressDialog in its constructor and shows it in onPreExecute.
     */
    public static void createZipFileFromStickerPack(StickerPack stickerPack, Context context) {
        new createZip(context, stickerPack).execute();
    }

    /**
     * Exports one pack. onPreExecute shows a progress dialog. doInBackground writes the JSON,
     * collects the image paths, builds the zip in fileaux and passes the pack to
     * ExternalPacksManager. onPostExecute closes the dialog.
     */
    private static class createZip extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ProgressDialog dialog;
        private StickerPack sp;

        public createZip(Context context, StickerPack stickerPack) {
            this.dialog = new ProgressDialog(context);
            this.sp = stickerPack;
            this.context = context;
        }

        protected void onPreExecute() {
            dialog.setMessage(context.getString(R.string.creando_zip));
            dialog.show();
        }

        /**
         * isShowing guards against dismissing a dialog that has already been closed, for example
         * by the user.
         */
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        protected Void doInBackground(Void... arg0) {

            String identificador = sp.getIdentifier();
            ArrayList<String> files = new ArrayList<String>();


            // The pack's images are read from the folder named after its identifier under the
            // files directory.
            String fileDirectory = dialog.getContext().getFilesDir() + "/" + identificador;

            // fileaux is the scratch folder also used by parseZip. mkdir is enough here because
            // the files directory already exists.
            File auxDir = new File(dialog.getContext().getFilesDir() + "/" + "fileaux");
            if (!auxDir.exists()) {
                auxDir.mkdir();
            }


            // The JSON is written as "<identifier>.json" into fileaux and added to the zip as the
            // last entry below.
            DataArchiver.stickerPackToJSONFile(sp, auxDir.getPath() + "/");

            for (Sticker s : sp.getActualStickers()) {
                // Only stickers flagged as the user's own are included. For example, identifier
                // "p1" and image name "cat" give the path ".../files/p1/p1-cat.webp".
                if (s.getMio()) {
                    String identifier = sp.getIdentifier() + "-" + s.getImageFileName();

                    String fileName = fileDirectory + "/" + identifier + ".webp";
                    files.add(fileName);
                }


            }
            // The tray image is always listed. If it is missing, zip stops at that file, and the
            // JSON entry after it is never written.
            files.add(fileDirectory + "/" + sp.getIdentifier() + "-" + "trayImage.webp");

            files.add(auxDir.getPath() + "/" + sp.getIdentifier() + ".json");
            // The archive lands in fileaux as "<identifier>.zip", next to the JSON it contains.
            DataArchiver.zip(files, auxDir.getPath() + "/" + sp.getIdentifier() + ".zip");

            // Runs on the background thread, after the zip is written and before onPostExecute
            // closes the progress dialog.
            ExternalPacksManager.sendStickerPackZipThroughWhatsApp(dialog.getContext(), sp);

            return null;
        }
    }

    /**
     * Imports a pack zip. doInBackground unpacks it into a folder named after the zip file, reads
     * the pack id from the contents, moves the folder to that id, registers the pack with
     * StickerBook and cleans up. onPostExecute then reports the outcome.
     */
    private static class parseZip extends AsyncTask<Void, Void, Void> {
        private Context context;
        /**
         * Set only in doInBackground and read in onPostExecute; AsyncTask makes these writes
         * visible on the main thread. The code paths set at most one of the two flags.
         */
        private boolean isFailed = false, isAlreadyLoaded = false;
        private String zipPath;

        public parseZip(Context context, String zipPath) {
            this.zipPath = zipPath;
            this.context = context;
        }

        protected void onPreExecute() {

        }

        protected void onPostExecute(Void result) {

            // This message is shown when a pack with the same id was already present; nothing was
            // added.
            if (isAlreadyLoaded) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.pack_cargado)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog diag = builder.create();
                diag.show();
            }
            // This message is shown when the id escaped the files directory or when moving and
            // loading the pack threw.
            if (isFailed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.zip_no_valido)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog diag = builder.create();
                diag.show();
            }

            // The shared flag is cleared on every outcome, including failure.
            DataArchiver.zip = false;

        }


        @SuppressWarnings("deprecation")
        protected Void doInBackground(Void... arg0) {

            // The zip's base name becomes the temporary folder. For example,
            // "/sdcard/Download/pack1.zip" gives "pack1". Every ".zip" in the name is removed, not
            // just the suffix.
            String packName = zipPath.split("/")[zipPath.split("/").length - 1].replace(".zip", "");

            DataArchiver.unzip(zipPath, context.getFilesDir() + "/" + packName + "/");

            File origen = new File(context.getFilesDir(), packName);
            String dire = context.getFilesDir() + "/" + packName;
            // The id taken from the extracted contents decides the final folder name, so it is
            // checked with isInsideDir before it is used to build a path.
            String idAux = FilesUtils.getActualIDOfPack(dire + "/");
            if (!DataArchiver.isInsideDir(context.getFilesDir(), idAux)) {
                isFailed = true;
                // The unpacked files are deleted one level deep, and then the folder is deleted.
                for (File f : origen.listFiles()) {
                    f.delete();
                }
                origen.delete();
                return null;
            }
            // A null result means no pack with this id is loaded, so the unpacked folder is moved
            // under the id and registered.
            StickerPack sp = StickerBook.getStickerPackById(idAux);
            if (sp == null) {
                File destino = null;
                try {
                    destino = new File(context.getFilesDir(), idAux);
                    // A directory left over for this id is emptied (one level only) and removed,
                    // so that renameTo has no existing directory in its way. A zip named after
                    // its pack was unpacked right there, and stays.
                    if (destino.exists() && !destino.equals(origen)) {
                        for (File f : destino.listFiles()) {
                            f.delete();
                        }
                        destino.delete();
                    }
                    // The unpacked folder is renamed to the pack id, and the JSON is then read
                    // from its new location.
                    origen.renameTo(destino);
                    StickerPack stickerPack = DataArchiver.JSONFileToStickerPack(idAux, destino.getAbsolutePath());
                    if (stickerPack != null) {
                        // A JSON file that is missing or unparsable yields null here, and the pack
                        // is then not registered. isFailed is not set in that case.
                        StickerBook.addStickerPackExisting(stickerPack, -1);
                    }
                } catch (Exception e) {

                    // File.delete removes a directory only when it is empty, so this cleanup
                    // removes nothing if files are still inside.
                    isFailed = true;
                    if(destino !=null) {
                        destino.delete();
                    }else{                        origen.delete();
                    }
                }

            } else {
                origen.delete();
                // The already-loaded pack stays in StickerBook unchanged.
                isAlreadyLoaded = true;
            }
            // This cleanup runs on every path except the early isInsideDir failure. It removes
            // files from the id folder that the loaded pack no longer needs.
            File zip = new File(context.getFilesDir() + "/" + idAux + "/" + "fileaux.zip");
            zip.delete();

            // The pack's JSON is deleted after JSONFileToStickerPack has read it; the in-memory
            // pack is what remains.
            File json = new File(context.getFilesDir() + "/" + idAux + "/" + idAux + ".json");
            json.delete();

            // Empties the shared fileaux folder one level deep. createZip writes into this same
            // folder, so an import and an export must not run at the same time.
            File fileaux = new File(context.getFilesDir() + "/" + "fileaux");
            if (fileaux.isDirectory()) {
                for (String s : fileaux.list()) {
                    File file = new File(fileaux, s);
                    file.delete();
                }

            }


            return null;
        }
    }

    /**
     * Unlike writeStickersJSON, null elements are not filtered out and are written into the JSON
     * array as they are. The key is the package name followed by "gif".
     */
    public static boolean writeGifJSON(List<EmoticonosGif> list, Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String json = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create().toJson(list, new TypeToken<ArrayList<EmoticonosGif>>() {}.getType());
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(context.getPackageName() + "gif", json);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null context or a parse error gives an empty list. An empty stored string, however, makes
     * Gson return null, and that null is returned as is, so callers must check for null.
     */
    public static ArrayList<EmoticonosGif> readGifJSON(Context context) {
        ArrayList<EmoticonosGif> arrayList = new ArrayList<>();
        if (context != null) {
            String string = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getPackageName() + "gif", "");
            Type type = new TypeToken<ArrayList<EmoticonosGif>>() {
            }.getType();
            try {
                arrayList = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create().fromJson(string, type);

            } catch (JsonParseException e) {
                Log.e("readStickersJSON", "" + e);
            }
        }
        return arrayList;

    }
    public static boolean writeVistaGif(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("VistaGif", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Defaults to 3 when unset, like the sticker view keys.
     */
    public static int readVistaGif(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("VistaGif", 3);
    }
    public static boolean writeVistaGif_favoritos(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("VistaGif_favoritos", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int readVistaGif_favoritos(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("VistaGif_favoritos", 3);
    }
    public static boolean writeOrden_gif(int i, Context context) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("Orden_gif", i);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Defaults to -1 when unset, the same sentinel used for the sticker "mios" order.
     */
    public static int readOrden_gif(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("Orden_gif", -1);
    }

    public static class UriSerializer implements JsonSerializer<Uri> {
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }


    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return Uri.parse(json.toString().replace("\"", ""));
        }
    }

}
