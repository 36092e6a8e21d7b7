/*
 * Checks a first start against the local test server. The catalogue of packs, stickers and gifs
 * must be loaded into StickerBook and GlobalClass, images must be written under filesDir/stickers
 * and the store links must be set. Only the lists meant to persist must be saved. The test ends by
 * running Api.fetchImagesPack on a background thread for a pack with one missing image.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Provider.StickerContentProvider;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
    /**
     * Gives each test a fresh install and a running server, which is stopped afterwards.
     */
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();

    @Test
    public void startLoadsTheServersPacksStickersGifsAndLinks() {
        MainActivity activity = Arranque.arrancar();

        // The expected counts are those of the server's data set, so they must change whenever
        // that data changes.
        assertEquals(3, StickerBook.getOtroStickerPack().size());
        StickerPack cats = StickerBook.getStickerPackById("1");
        assertEquals("Happy Cats", cats.getName());
        assertEquals("120", cats.getDescargas());
        assertEquals(4, cats.getStickers().size());
        assertEquals(12, GlobalClass.getStickers().size());
        assertEquals(3, GlobalClass.getEmoticonosGif().size());
        // This count is read from the server's own JSON, so the assertion still holds if that pack
        // gains stickers.
        assertEquals(servidor.server.getPack(1).getAsJsonObject().get("stickers").getAsJsonArray().size(), cats.getActualStickers().size());
        // votes and the add permission come from the server's votos and permitido
        assertEquals(40, GlobalClass.getStickerId(102).getVotos());
        assertEquals(1, GlobalClass.getStickerId(102).getAnimado());
        assertEquals(0, GlobalClass.getStickerId(104).getAnimado());

        File stickers = new File(activity.getFilesDir(), "stickers");
        assertTrue(new File(stickers, "upload___category___tray_1.png").length() > 0);
        // Sticker images may still be downloading after the start, so this waits for the file
        // instead of asserting once.
        Arranque.esperar(() -> new File(stickers, "stickers___s305.png").length() > 0);
        assertTrue(StickerContentProvider.AndroidPlayStore_Link.endsWith("com.dradanor.WAStickerapps"));
        assertTrue(StickerContentProvider.IosAppStore_Link.startsWith("https://apps.apple.com/"));
        // the server's packs come again at each start: only own and whitelisted ones are kept
        assertTrue(DataArchiver.readStickerPackJSON(activity).isEmpty());
        assertEquals(12, DataArchiver.readStickersJSON(activity).size());
        assertEquals(3, DataArchiver.readGifJSON(activity).size());

        // a sticker whose image the server lacks gets no uri of a file that is not there
        Sticker falta = new Sticker(900, 9, "nothing.png", new ArrayList<>(), 0, 1);
        Sticker hay = new Sticker(901, 9, "s101.png", new ArrayList<>(), 0, 1);
        // fetchImagesPack runs on its own thread while esperar keeps the main looper turning until
        // the thread ends.
        Thread descarga = new Thread(() -> Api.fetchImagesPack(activity,
                new StickerPack("9", "0", "X", "me", "tray_1.png", "", "", "", "", new ArrayList<>(List.of(falta, hay)), "1")));
        descarga.start();
        Arranque.esperar(() -> !descarga.isAlive());
        // The missing image leaves the sticker's uri null, while the present one points to a
        // non-empty file.
        assertNull(falta.getUri());
        assertTrue(new File(hay.getUri().getPath()).length() > 0);
    }
}
