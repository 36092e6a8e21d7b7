package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Provider.StickerContentProvider;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();

    @Test
    public void startLoadsTheServersPacksStickersGifsAndLinks() {
        MainActivity activity = Arranque.arrancar();

        assertEquals(3, StickerBook.getOtroStickerPack().size());
        StickerPack cats = StickerBook.getStickerPackById("1");
        assertEquals("Happy Cats", cats.getName());
        assertEquals("120", cats.getDescargas());
        assertEquals(4, cats.getStickers().size());
        assertEquals(12, GlobalClass.getStickers().size());
        assertEquals(3, GlobalClass.getEmoticonosGif().size());
        assertEquals(servidor.server.getPack(1).getAsJsonObject().get("stickers").getAsJsonArray().size(), cats.getActualStickers().size());
        // votes and the add permission come from the server's votos and permitido
        assertEquals(40, GlobalClass.getStickerId(102).getVotos());
        assertEquals(1, GlobalClass.getStickerId(102).getAnimado());
        assertEquals(0, GlobalClass.getStickerId(104).getAnimado());

        File stickers = new File(activity.getFilesDir(), "stickers");
        assertTrue(new File(stickers, "upload___category___tray_1.png").length() > 0);
        Arranque.esperar(() -> new File(stickers, "stickers___s305.png").length() > 0);
        assertTrue(StickerContentProvider.AndroidPlayStore_Link.endsWith("com.dradanor.WAStickerapps"));
        assertTrue(StickerContentProvider.IosAppStore_Link.startsWith("https://apps.apple.com/"));
        assertEquals(3, DataArchiver.readStickerPackJSON(activity).size());
        assertEquals(12, DataArchiver.readStickersJSON(activity).size());
        assertEquals(3, DataArchiver.readGifJSON(activity).size());
    }
}
