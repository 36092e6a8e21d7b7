/*
 * Drives StickerPackDetailsActivity under Robolectric with the local server running. The tests
 * show a server pack and add it to WhatsApp, open an unknown identifier, add a pack where WhatsApp
 * is absent, send an own pack through a Parcel, and add, delete and export in an own pack. Static
 * helpers open the screen for an identifier, fetch a grid cell after scrolling to it, and build an
 * own pack registered in StickerBook; helpers from PackListTest and MainActivityTest find the pack
 * list on the main screen.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Each test starts from a clean state with the server running.
     */
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();

    /**
     * Builds the screen with the pack identifier and the up-button flag; esperar with a condition
     * already true skips its loop and just idles the main looper once, so dialogs and posted work
     * appear.
     */
    static StickerPackDetailsActivity abrir(String identifier) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("sticker_pack", identifier).putExtra("show_up_button", true);
        StickerPackDetailsActivity detalle = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        Arranque.esperar(() -> true);
        return detalle;
    }

    static View celda(Activity activity, int posicion) {
        return celda((RecyclerView) activity.findViewById(R.id.sticker_list), posicion);
    }

    /**
     * RecyclerView keeps holders only for rows it has laid out, so the grid scrolls to the
     * position and waits for that holder to exist before returning its view.
     */
    static View celda(RecyclerView grid, int posicion) {
        grid.scrollToPosition(posicion);
        Arranque.esperar(() -> grid.findViewHolderForAdapterPosition(posicion) != null);
        return grid.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /**
     * An own pack as the app makes it: the default tray and one catalogue sticker.
     */
    static StickerPack packPropio(Context context) {
        // Takes the first catalogue sticker, so GlobalClass must already be filled, as it is after
        // Arranque.arrancar; registering the pack lets the detail screen find it by "mine".
        List<Sticker> stickers = new ArrayList<>();
        stickers.add(GlobalClass.getStickers().get(0));
        StickerPack pack = new StickerPack("mine", "mine", "Mine", "me", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.tray_default),
                "", "", "", "", context, stickers);
        StickerBook.addStickerPackExisting(pack, -1);
        return pack;
    }

    @Test
    public void serverPackShowsItsStickersAndIsAddedToWhatsAppCountingADownload() {
        MainActivity main = Arranque.arrancar();
        // Clicking the first row's container on the packs page makes the main screen start the
        // detail screen, and the started intent is reused to build it.
        PackListTest.fila(MainActivityTest.paginaPacks(main, false), 0).itemView.findViewById(R.id.container).performClick();
        Intent abrir = shadowOf(main).getNextStartedActivity();
        StickerPackDetailsActivity detalle = Robolectric.buildActivity(StickerPackDetailsActivity.class, abrir).setup().get();

        assertEquals("Happy Cats", ((TextView) detalle.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("StickerStudio", ((TextView) detalle.findViewById(R.id.author)).getText().toString());
        RecyclerView grid = detalle.findViewById(R.id.sticker_list);
        // A server pack gets no add slot, so the grid shows exactly its 4 stickers, with no delete
        // button and no export.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, celda(detalle, 0).findViewById(R.id.img_delSticker).getVisibility());
        assertEquals(View.GONE, detalle.findViewById(R.id.export_button).getVisibility());

        detalle.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent whatsapp = shadowOf(detalle).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", whatsapp.getAction());
        assertEquals("1", whatsapp.getStringExtra("sticker_pack_id"));
        assertEquals("Happy Cats", whatsapp.getStringExtra("sticker_pack_name"));
        // Adding also counts a download on the server, which arrives later, so the test waits for
        // the count to go from 120 to 121.
        Arranque.esperar(() -> servidor.server.getPack(1).get("descargas").getAsInt() == 121);
    }

    @Test
    public void unknownPackShowsAMessageWhoseButtonClosesTheScreen() {
        StickerPackDetailsActivity detalle = abrir("no such pack");
        Dialog mensaje = ShadowDialog.getLatestDialog();
        assertEquals(detalle.getString(R.string.pack_no_encontrado), ((TextView) mensaje.findViewById(R.id.tv_mensage)).getText().toString());
        mensaje.findViewById(R.id.btn_yes).performClick();
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void withoutWhatsAppAddingShowsTheError() throws Exception {
        Arranque.arrancar();
        StickerPackDetailsActivity detalle = abrir("2");
        // checkActivities makes Robolectric throw when no activity can handle an intent, as when
        // WhatsApp is absent, so the screen's error toast appears.
        shadowOf(detalle.getApplication()).checkActivities(true);
        detalle.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertEquals(detalle.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownPackKeepsItsTrayAndItsStickersKindAndFileThroughAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        List<Sticker> stickers = new ArrayList<>();
        // The sticker is built with a file uri into the server's data; the assertions below expect
        // its animado value and uri to come back unchanged from the parcel.
        stickers.add(new Sticker(7, "7", Uri.fromFile(new File(StickerServer.DATA, "images/s301.png")), new ArrayList<>(), true, false, 0, true, 0, 1));
        StickerPack pack = new StickerPack("mine", "mine", "Mine", "me", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.tray_default),
                "", "", "", "", context, stickers);
        Parcel parcel = Parcel.obtain();
        pack.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, so it must be rewound to 0 before
        // reading.
        parcel.setDataPosition(0);
        StickerPack copia = StickerPack.CREATOR.createFromParcel(parcel);
        assertTrue(copia.getMia());
        assertEquals(pack.getTrayImageUri(), copia.getTrayImageUri());
        assertEquals(1, copia.getSticker(0).getAnimado());
        assertEquals(stickers.get(0).getUri(), copia.getSticker(0).getUri());
    }

    @Test
    public void ownPackDeletesAndAddsStickersAndExportsAZip() throws Exception {
        MainActivity main = Arranque.arrancar();
        StickerPack pack = packPropio(main);
        StickerPackDetailsActivity detalle = abrir("mine");
        RecyclerView grid = detalle.findViewById(R.id.sticker_list);
        // One sticker plus the add slot that the screen appends to an own pack.
        assertEquals(2, grid.getAdapter().getItemCount());

        // the add slot picks an image that becomes a sticker of the pack
        celda(detalle, 1).findViewById(R.id.sticker_preview).performClick();
        Intent elegir = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.getAction());
        File imagen = new File(detalle.getCacheDir(), "foto.png");
        Files.copy(new File(StickerServer.DATA, "images/s201.png").toPath(), imagen.toPath());
        // receiveResult hands the picker's answer straight to onActivityResult, as if an image had
        // been chosen; the copied file gives the answer a real uri.
        shadowOf(detalle).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagen)));
        assertEquals(3, grid.getAdapter().getItemCount());
        // The new sticker sits at index 1, just before the slot, which is why the grid now has 3
        // cells.
        Sticker nuevo = pack.getSticker(1);
        assertTrue(nuevo.getMio());
        // The image is stored as webp under filesDir/mine, named from the pack id and the
        // sticker's file name.
        assertEquals(new File(detalle.getFilesDir(), "mine/mine-" + nuevo.getImageFileName() + ".webp").getPath(), nuevo.getUri().getPath());
        assertTrue(new File(nuevo.getUri().getPath()).length() > 0);

        // delete asks, then removes the first sticker, and the saved book follows
        View borrar = celda(detalle, 0).findViewById(R.id.img_delSticker);
        assertEquals(View.VISIBLE, borrar.getVisibility());
        borrar.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Arranque.esperar(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(nuevo, pack.getSticker(0));
        // The registered pack reports 1 actual sticker, while the grid still shows 2 cells because
        // the slot counts there.
        assertEquals(1, StickerBook.getStickerPackById("mine").getActualStickers().size());

        // export: the pack's json, its tray and its own stickers, sent to WhatsApp
        detalle.findViewById(R.id.export_button).performClick();
        File zip = new File(detalle.getFilesDir(), "fileaux/mine.zip");
        Intent[] enviado = new Intent[1];
        // Export finishes later, so the test polls until the send intent appears, keeping it in an
        // array so the lambda can set it.
        Arranque.esperar(() -> (enviado[0] = shadowOf(detalle).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, enviado[0].getAction());
        assertEquals("com.whatsapp", enviado[0].getPackage());
        // The zip is shared through the app's FileProvider, so the intent carries a content uri
        // rather than a file path.
        assertEquals("content://com.dradanor.WAStickerapps.provider/files/fileaux/mine.zip",
                enviado[0].getParcelableExtra(Intent.EXTRA_STREAM).toString());
        Set<String> nombres = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                nombres.add(entry.getName());
            }
        }
        // The zip holds the pack JSON, the tray and the one own sticker; the deleted catalogue
        // sticker is no longer in it.
        assertEquals(Set.of("mine.json", "mine-trayImage.webp", "mine-" + nuevo.getImageFileName() + ".webp"), nombres);
        // After the edits the saved pack list is no longer empty, unlike after the server packs in
        // CatalogoTest.
        assertFalse(DataArchiver.readStickerPackJSON(detalle).isEmpty());
    }
}
