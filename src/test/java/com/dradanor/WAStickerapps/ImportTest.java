/*
 * Tests importing a pack zip. exportar makes one by adding a sticker to an own pack, pressing
 * export on the detail screen, and copying the fileaux zip into the cache. Each test then resets
 * state and either opens that zip through a VIEW intent or calls
 * DataArchiver.importZipFileToStickerPack directly. The checks are that the pack joins StickerBook
 * as an own pack, that its files sit in a directory named after its id, and that fileaux ends up
 * empty. They also check that a repeated zip, or one without a pack, adds nothing. The static flag
 * DataArchiver.zip marks an import in progress, and the helpers wait for it to clear.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exports an own pack with one sticker of its own from the detail screen, and keeps the zip
     * as the user who receives it would.
     */
    private File exportar() throws Exception {
        ActivityController<MainActivity> controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        StickerPack pack = DetailTest.packPropio(controller.get());
        // Sticker id 7 matches the mine-7.webp file that the import tests later expect under the
        // pack's directory.
        pack.addSticker(7, Uri.fromFile(new File(StickerServer.DATA, "images/s301.png")), context, "7", true, false, 0, false, 0, 1);
        StickerPackDetailsActivity detalle = DetailTest.abrir("mine");
        detalle.findViewById(R.id.export_button).performClick();
        File zip = new File(context.getFilesDir(), "fileaux/mine.zip");
        // The export runs behind a dialog. Once that dialog stops showing, the zip is taken as
        // complete and is copied.
        Arranque.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The copy lives in the cache, outside filesDir, so instalacionLimpia does not delete it.
        File recibido = new File(context.getCacheDir(), "mine.zip");
        Files.copy(zip.toPath(), recibido.toPath());
        controller.pause().stop().destroy();
        return recibido;
    }

    /**
     * Goes further than instalacionNueva. It clears the preferences named after the package and
     * deletes everything in filesDir down to one directory level. Each directory is emptied before
     * its own delete, because deleting a non-empty directory fails. Anything nested deeper stays
     * behind.
     */
    private static void instalacionLimpia(Context context) throws Exception {
        Arranque.instalacionNueva();
        context.getSharedPreferences(context.getPackageName(), 0).edit().clear().commit();
        for (File file : context.getFilesDir().listFiles()) {
            // Plain files get an empty array, so the inner loop skips them.
            for (File dentro : file.isDirectory() ? file.listFiles() : new File[0]) {
                dentro.delete();
            }
            file.delete();
        }
    }

    private static ActivityController<MainActivity> abrirZip(File zip) {
        return abrirZip(Uri.fromFile(zip));
    }

    /**
     * Opens MainActivity the way a file viewer would. It returns only once the activity's pack
     * flag is set and DataArchiver.zip is false.
     */
    private static ActivityController<MainActivity> abrirZip(Uri zip) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(zip, "application/zip");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Arranque.esperar(() -> controller.get().pack && !DataArchiver.zip);
        return controller;
    }

    private Set<String> archivos(String dir) {
        String[] nombres = new File(context.getFilesDir(), dir).list();
        // A missing directory lists as null and becomes an empty set. The fileaux checks therefore
        // pass whether the directory was emptied or never exists.
        return nombres == null ? Set.of() : new HashSet<>(Arrays.asList(nombres));
    }

    @Test
    public void exportedPackOpenedFromADocumentLinkAfterAnotherExportJoinsOwnPacksAndStaysAfterRestart() throws Exception {
        File zip = exportar();
        instalacionLimpia(context);
        // another export's leftovers, and the zip opened from a file manager's document link
        File fileaux = new File(context.getFilesDir(), "fileaux");
        fileaux.mkdirs();
        Files.write(new File(fileaux, "other.json").toPath(), "{}".getBytes());
        Files.copy(zip.toPath(), new File(fileaux, "other.zip").toPath());
        // With a content URI the import must read the bytes through the content resolver. The
        // shadow resolver serves the zip for that URI.
        Uri documento = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fmine.zip");
        shadowOf(context.getContentResolver()).registerInputStream(documento, Files.newInputStream(zip.toPath()));

        ActivityController<MainActivity> controller = abrirZip(documento);
        StickerPack importado = StickerBook.getStickerPackById("mine");
        assertNotNull(importado);
        assertTrue(importado.getMia());
        // The pack is the only own pack, so the other.zip left in fileaux was not imported
        // alongside it.
        assertEquals(StickerBook.getMioStickerPack(), java.util.List.of(importado));
        assertEquals(Set.of("mine-trayImage.webp", "mine-7.webp"), archivos("mine"));
        assertTrue(new File(importado.getStickerById("7").getUri().getPath()).exists());
        // The other export's other.json and other.zip are removed as well as the opened zip's own
        // files.
        assertTrue(archivos("fileaux").isEmpty());
        new GlobalClass(controller.get()).pintar(GlobalClass.MIS_PACK);
        Arranque.esperar(() -> true);
        // With one own pack, the adapter count is two. The list therefore holds one row beyond its
        // packs.
        assertEquals(1, MainActivityTest.paginaPacks(controller.get(), true).allStickerPacksListAdapter.getItemCount() - 1);

        controller.pause().stop().destroy();
        Arranque.instalacionNueva();
        Arranque.arrancar();
        // After a restart the pack is still found with its name, so the import was stored and not
        // only held in StickerBook.
        assertEquals("Mine", StickerBook.getStickerPackById("mine").getName());
    }

    @Test
    public void aZipNamedAfterItsPackIsUnpackedWhereThePackStays() throws Exception {
        File zip = exportar();
        instalacionLimpia(context);
        MainActivity activity = Arranque.arrancar();
        // The flag is set by hand for this direct call, so the wait below can tell that the import
        // ended when the flag turns false.
        DataArchiver.zip = true;
        DataArchiver.importZipFileToStickerPack(zip.getPath(), activity);
        Arranque.esperar(() -> !DataArchiver.zip);
        assertNotNull(StickerBook.getStickerPackById("mine"));
        assertEquals(Set.of("mine-trayImage.webp", "mine-7.webp"), archivos("mine"));
    }

    @Test
    public void theSameZipAgainIsAlreadyLoadedAndAddsNothing() throws Exception {
        File zip = exportar();
        // Only instalacionNueva runs here, so the exported pack and its files stay. Opening the
        // same zip then meets a pack that is already loaded.
        Arranque.instalacionNueva();
        abrirZip(zip);
        // The repeat is answered with a showing AlertDialog, and the own-pack count stays at one.
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue(aviso instanceof AlertDialog);
        assertTrue(aviso.isShowing());
        assertEquals(1, StickerBook.getMioStickerPack().size());
        assertTrue(archivos("fileaux").isEmpty());
    }

    @Test
    public void aZipWithoutAPackIsNotValidAndLeavesNothingBehind() throws Exception {
        Arranque.sinServidor();
        File zip = new File(context.getCacheDir(), "photos.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("photo.png"));
            out.write(new byte[]{1, 2, 3});
        }
        // Listing "" takes a snapshot of filesDir's top level. The equality below shows that the
        // refused zip left no new entries.
        Set<String> antes = archivos("");
        abrirZip(zip);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StickerBook.getMioStickerPack().isEmpty());
        assertFalse(new File(context.getFilesDir(), "fileaux").exists());
        assertEquals(antes, archivos(""));
    }
}
