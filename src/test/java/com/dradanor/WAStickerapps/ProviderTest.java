/*
 * Tests the sticker content provider and the loader that reads through it, using packs that
 * packDelServidor puts straight into StickerBook. The WhatsApp provider stands in for the
 * whitelist check: instalarWhatsApp registers a package and that provider, and TIENE lists the
 * pack ids that it reports as held. The tests query pack, metadata and sticker URIs and fetch
 * asset bytes. They also check that unknown ids give empty cursors or FileNotFoundException.
 * Further checks cover the loader against the stub server, its refusal of duplicate or own-only
 * lists, and how a held pack's row and saved packs look.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ImageView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Provider.StickerContentProvider;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackLoader;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Metadata and sticker queries are made by appending "metadata/<id>" or "stickers/<id>" to
     * this base.
     */
    private static final String AUTORIDAD = "content://com.wastickerapps.stickermujer.stickercontentprovider/";

    /**
     * Plays WhatsApp's whitelist provider: it holds the packs named in TIENE.
     */
    public static class WhatsApp extends ContentProvider {
        /**
         * The list is static and shared by every query. setUp clears it so that an id added in one
         * test is not held in the next.
         */
        static final List<String> TIENE = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            // The query answers 1 only when the app's provider authority is asked about and the
            // identifier is in TIENE. Any other query answers 0.
            boolean tiene = "com.wastickerapps.stickermujer.stickercontentprovider".equals(uri.getQueryParameter("authority"))
                    && TIENE.contains(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{tiene ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Arranque.instalacionNueva();
        WhatsApp.TIENE.clear();
    }

    /**
     * The package with WhatsApp's name and the provider under the whitelist authority are both
     * registered, so a check can find both.
     */
    private static void instalarWhatsApp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        Robolectric.setupContentProvider(WhatsApp.class, "com.whatsapp.provider.sticker_whitelist_check");
    }

    /**
     * A server pack as the catalogue makes it: its files under filesDir/stickers.
     */
    private StickerPack packDelServidor(String id, String... archivos) throws Exception {
        File dir = new File(context.getFilesDir(), "stickers");
        dir.mkdirs();
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < archivos.length; i++) {
            // Sticker i is written as 10 + i zero bytes, so each file has a different size. The
            // tray file is 3 bytes.
            Files.write(new File(dir, archivos[i]).toPath(), new byte[10 + i]);
            stickers.add(new Sticker(i + 1, archivos[i], Uri.fromFile(new File(dir, archivos[i])), List.of("😀", "🎉"), false, false, 0, false, 5 * i, 1));
        }
        Files.write(new File(dir, "tray_" + id).toPath(), new byte[3]);
        StickerPack pack = new StickerPack(id, "9", "Pack " + id, "me", "tray_" + id, Uri.fromFile(new File(dir, "tray_" + id)), "", "", "", "");
        pack.setStickers(stickers);
        pack.setTotalSize("2048");
        // The pack goes straight into StickerBook's list, which is what the provider's queries
        // below report.
        StickerBook.getAllStickerPacks().add(pack);
        return pack;
    }

    @Test
    public void providerAnswersWhatsAppsQueries() throws Exception {
        packDelServidor("a", "x.webp", "y.webp", "z.webp");
        packDelServidor("b", "w.webp");
        StickerContentProvider.AndroidPlayStore_Link = "https://play.example/app";

        // The root URI lists every pack, here "a" and "b", with the tray file name and the static
        // store link.
        try (Cursor packs = resolver.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null)) {
            assertEquals(2, packs.getCount());
            packs.moveToFirst();
            assertEquals("a", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("tray_a", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals("https://play.example/app", packs.getString(packs.getColumnIndexOrThrow("android_play_store_link")));
        }
        try (Cursor uno = resolver.query(Uri.parse(AUTORIDAD + "metadata/b"), null, null, null, null)) {
            uno.moveToFirst();
            assertEquals("Pack b", uno.getString(uno.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals(1, uno.getCount());
        }
        try (Cursor stickers = resolver.query(Uri.parse(AUTORIDAD + "stickers/a"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
            stickers.moveToLast();
            assertEquals("z.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            // The sticker's emoji list comes back as one comma-joined string.
            assertEquals("😀,🎉", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        // y.webp is the second file and was written as 11 zero bytes, and the tray as 3.
        assertArrayEquals(new byte[11], StickerPackLoader.fetchStickerAsset("a", "y.webp", resolver));
        assertArrayEquals(new byte[3], StickerPackLoader.fetchStickerAsset("a", "tray_a", resolver));
    }

    @Test
    public void unknownPacksAndFilesAreHarmless() throws Exception {
        packDelServidor("a", "x.webp");
        // An unknown pack id gives an empty cursor rather than an error. Asking for a missing file
        // or an unknown pack throws FileNotFoundException.
        try (Cursor nada = resolver.query(Uri.parse(AUTORIDAD + "metadata/zz"), null, null, null, null)) {
            assertEquals(0, nada.getCount());
        }
        try (Cursor nada = resolver.query(Uri.parse(AUTORIDAD + "stickers/zz"), null, null, null, null)) {
            assertEquals(0, nada.getCount());
        }
        assertThrows(FileNotFoundException.class, () -> StickerPackLoader.fetchStickerAsset("a", "nope.webp", resolver));
        assertThrows(FileNotFoundException.class, () -> StickerPackLoader.fetchStickerAsset("zz", "x.webp", resolver));
    }

    @Test
    public void loaderReadsTheCataloguesPacksButNotOwnOnes() throws Exception {
        StickerServer server = Arranque.servidor();
        try {
            MainActivity activity = Arranque.arrancar();
            DetailTest.packPropio(activity);
            // The test waits until that sticker file has content in filesDir/stickers before
            // calling the loader.
            Arranque.esperar(() -> new File(activity.getFilesDir(), "stickers/stickers___s305.png").length() > 0);

            ArrayList<StickerPack> packs = StickerPackLoader.fetchStickerPacks(activity, true);
            // An own pack was made, yet three packs come back, so the loader leaves own packs out.
            assertEquals(3, packs.size());
            StickerPack cats = packs.get(0);
            assertEquals("1", cats.getIdentifier());
            assertEquals(4, cats.getStickers().size());
            Sticker primero = cats.getStickers().get(0);
            assertEquals(101, primero.getId());
            assertEquals(12, primero.getVotos());
            assertEquals("stickers___s101.png", primero.getImageFileName());
            // The fetched asset has the same length as the stub server's source image for that
            // sticker.
            assertEquals(new File(StickerServer.DATA, "images/s101.png").length(),
                    StickerPackLoader.fetchStickerAsset("1", "stickers___s101.png", activity.getContentResolver()).length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void loaderRefusesRepeatedIdentifiersAndABookWithOnlyOwnPacks() throws Exception {
        Uri tray = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.tray_default);
        StickerBook.getAllStickerPacks().add(new StickerPack("own", "own", "Own", "me", tray, "", "", "", "", context, new ArrayList<>()));
        // With only an own pack in StickerBook, the loader throws IllegalStateException. With one
        // server pack it returns that pack, and adding the same pack a second time makes the
        // identifier repeat and throws again.
        assertThrows(IllegalStateException.class, () -> StickerPackLoader.fetchStickerPacks(context));
        StickerPack uno = packDelServidor("a", "x.webp");
        assertEquals(1, StickerPackLoader.fetchStickerPacks(context).size());
        StickerBook.getAllStickerPacks().add(uno);
        assertThrows(IllegalStateException.class, () -> StickerPackLoader.fetchStickerPacks(context));
    }

    @Test
    public void whitelistIsFalseWithoutWhatsAppAndFollowsItsAnswer() {
        // Without the package installed the check is false. With it installed, the check follows
        // TIENE: "2" is held and "1" is not.
        assertFalse(WhitelistCheck.isWhitelisted(context, "2"));
        instalarWhatsApp();
        WhatsApp.TIENE.add("2");
        assertTrue(WhitelistCheck.isWhitelisted(context, "2"));
        assertFalse(WhitelistCheck.isWhitelisted(context, "1"));
    }

    @Test
    public void packWhatsAppHoldsShowsTheAddedMarkWithNoArrow() throws Exception {
        instalarWhatsApp();
        WhatsApp.TIENE.add("2");
        StickerServer server = Arranque.servidor();
        try {
            org.robolectric.android.controller.ActivityController<MainActivity> controller = Arranque.arrancar(new android.content.Intent());
            MainActivity activity = controller.get();
            // A pause and resume cycle comes before the wait for pack "2" to be marked as
            // whitelisted.
            controller.pause().resume();
            StickerPackListFragment packs = MainActivityTest.paginaPacks(activity, false);
            Arranque.esperar(() -> StickerBook.getStickerPackById("2").getIsWhitelisted());
            ImageView flecha = PackListTest.fila(packs, 1).itemView.findViewById(R.id.add_button_on_list);
            // The held pack's add arrow has no click listener, so clicking it starts nothing. The
            // row at position 0 keeps its listener.
            assertFalse(flecha.hasOnClickListeners());
            flecha.performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(PackListTest.fila(packs, 0).itemView.findViewById(R.id.add_button_on_list).hasOnClickListeners());
            controller.pause();
            // After the pause, the stored packs that DataArchiver reads back hold only pack "2".
            List<StickerPack> guardados = DataArchiver.readStickerPackJSON(activity);
            assertEquals(1, guardados.size());
            assertEquals("2", guardados.get(0).getIdentifier());
        } finally {
            server.stop();
        }
    }
}
