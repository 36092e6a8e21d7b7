/*
 * Exercises the pack list pages of MainActivity against the stub catalogue server. fila brings a
 * row into view so that its views can be clicked or read. The tests cover opening a pack's
 * details, and adding a pack, which starts WhatsApp's enable intent. They also cover drawer
 * navigation and the name search. Further tests check that stopping during loading leaves no list
 * threads or crashes. Others cover the thin or thick row layout and the sliding menu's position,
 * both of which DataArchiver keeps across restarts. The last tests cover the warning for packs
 * with too few stickers and the tutorial offered on an empty own-packs page.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.Vistas.InfoActivity;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PackListTest {
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();

    /**
     * findViewHolderForAdapterPosition is null for a position that is not laid out. The list is
     * therefore scrolled to it first, and the wait repeats until the holder is bound.
     */
    static RecyclerView.ViewHolder fila(StickerPackListFragment pagina, int posicion) {
        RecyclerView lista = pagina.packRecyclerView;
        lista.scrollToPosition(posicion);
        Arranque.esperar(() -> lista.findViewHolderForAdapterPosition(posicion) != null);
        return lista.findViewHolderForAdapterPosition(posicion);
    }

    @Test
    public void packPageShowsServerPacksOpensThemAndAddsThemToWhatsApp() {
        MainActivity activity = Arranque.arrancar();
        StickerPackListFragment packs = MainActivityTest.paginaPacks(activity, false);
        assertEquals(4, packs.allStickerPacksListAdapter.getItemCount());

        View row = fila(packs, 2).itemView;
        assertEquals("Love Notes", ((TextView) row.findViewById(R.id.sticker_pack_title)).getText().toString());
        assertEquals("by StickerStudio", ((TextView) row.findViewById(R.id.sticker_pack_publisher)).getText().toString());
        assertEquals("300", ((TextView) row.findViewById(R.id.sticker_pack_descargas)).getText().toString());
        // The thick row holds a strip of five preview images.
        assertEquals(5, ((android.view.ViewGroup) row.findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount());

        row.findViewById(R.id.container).performClick();
        Intent detalle = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), detalle.getComponent().getClassName());
        // The detail screen gets the pack id as a string extra, here "3".
        assertEquals("3", detalle.getStringExtra("sticker_pack"));

        row.findViewById(R.id.add_button_on_list).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        // The add button starts WhatsApp's enable action with the pack's identifier, the app's
        // provider authority and the pack's name.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", whatsapp.getAction());
        assertEquals("3", whatsapp.getStringExtra("sticker_pack_id"));
        assertEquals("com.wastickerapps.stickermujer.stickercontentprovider", whatsapp.getStringExtra("sticker_pack_authority"));
        assertEquals("Love Notes", whatsapp.getStringExtra("sticker_pack_name"));

        fila(packs, 3).itemView.performClick();
        // Clicking the last row starts a VIEW intent rather than the detail screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        packs.getView().findViewById(R.id.ic_info_white).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerShowsDefaultUserAndOpensEveryPageAndTheGames() {
        MainActivity activity = Arranque.arrancar();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertEquals("DemoStudio", ((TextView) drawer.getHeaderView(0).findViewById(R.id.nombre)).getText().toString());
        // The items are listed in page order, so each array index is the pager page that the item
        // should show.
        int[] items = {R.id.nav_pack, R.id.nav_new, R.id.nav_top, R.id.nav_gif, R.id.nav_mis_pack, R.id.nav_favoritos};
        // Walking backwards starts from the last page. Every item therefore moves the pager off
        // the page shown before, including the final return to 0.
        for (int pagina = items.length - 1; pagina >= 0; pagina--) {
            drawer.getMenu().performIdentifierAction(items[pagina], 0);
            // An always-true condition is used so that queued page changes settle before the
            // current item is read.
            Arranque.esperar(() -> true);
            assertEquals(pagina, activity.viewPager.getCurrentItem());
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_juegos, 0);
        Intent juegos = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, juegos.getAction());
        // The games item opens a VIEW intent tied to a fixed browser package.
        assertEquals("com.android.chrome", juegos.getPackage());
    }

    @Test
    public void searchFiltersPacksByNameIgnoringCase() {
        MainActivity activity = Arranque.arrancar();
        StickerPackListFragment packs = MainActivityTest.paginaPacks(activity, false);
        packs.getView().findViewById(R.id.buscar).performClick();
        SearchView search = packs.getView().findViewById(R.id.ic_menu_search);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Android filters off the UI thread: the rows change only when the result is published there
        ReflectionHelpers.callInstanceMethod(packs.allStickerPacksListAdapter.getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "LOVE"));
        assertEquals(4, packs.allStickerPacksListAdapter.getItemCount());
        search.setQuery("LOVE", false);
        // The query is upper case while the title is "Love Notes", so the match ignores case. A
        // query with no match still leaves one item, and the empty query brings back all four.
        Arranque.esperar(() -> packs.allStickerPacksListAdapter.getItemCount() == 2);
        assertEquals("Love Notes", ((TextView) fila(packs, 0).itemView.findViewById(R.id.sticker_pack_title)).getText().toString());
        search.setQuery("nothing like this", false);
        Arranque.esperar(() -> packs.allStickerPacksListAdapter.getItemCount() == 1);
        search.setQuery("", false);
        Arranque.esperar(() -> packs.allStickerPacksListAdapter.getItemCount() == 4);
    }

    /**
     * Collects the live threads whose stack holds a frame from an inner or anonymous class of
     * StickerPackListFragment, matched by the "$" in the class name. These are the threads doing
     * the lists' background work at the moment of the call.
     */
    static Set<Thread> hilosDeLasListas() {
        return Thread.getAllStackTraces().keySet().stream().filter(hilo -> Arrays.stream(hilo.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(StickerPackListFragment.class.getName() + "$"))).collect(Collectors.toSet());
    }

    @Test
    public void leavingWhileThePacksLoadEndsTheListsWaits() throws Exception {
        // Threads that existed before are taken out at the end, so only threads left by this start
        // count.
        Set<Thread> antes = hilosDeLasListas();
        Throwable[] fallo = new Throwable[1];
        Thread.UncaughtExceptionHandler manejador = Thread.getDefaultUncaughtExceptionHandler();
        // A background exception thrown after destroy is recorded in fallo instead of being lost.
        // The finally block puts the previous handler back even if the start fails.
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> fallo[0] = e);
        try {
            // the main looper does not run here, so the catalogue's answers wait and the list stays empty
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertFalse(controller.get().pack);
            controller.pause().stop().destroy();
            // The sleep gives any background work time to reach the destroyed activity or to end.
            // The test then expects no recorded exception and no remaining list threads.
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(manejador);
        }
        assertNull(fallo[0]);
        Set<Thread> nuevos = hilosDeLasListas();
        nuevos.removeAll(antes);
        assertTrue(nuevos.isEmpty());
    }

    @Test
    public void thinOrThickRowsAreKeptAfterRestart() {
        ActivityController<MainActivity> controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        StickerPackListFragment packs = MainActivityTest.paginaPacks(controller.get(), false);
        assertNotNull(fila(packs, 0).itemView.findViewById(R.id.sticker_packs_list_item_image_list));
        // The thin layout has no image strip. After the switch, DataArchiver reads the thin choice
        // back as true, and the next start shows thin rows.
        packs.getView().findViewById(R.id.cambio_vista_fina).performClick();
        Arranque.esperar(() -> fila(packs, 0).itemView.findViewById(R.id.sticker_packs_list_item_image_list) == null);
        assertTrue(DataArchiver.readVistaPack_otros(controller.get()));
        controller.pause().stop().destroy();

        StickerPackListFragment otraVez = MainActivityTest.paginaPacks(Arranque.arrancar(), false);
        assertNull(fila(otraVez, 0).itemView.findViewById(R.id.sticker_packs_list_item_image_list));
        otraVez.getView().findViewById(R.id.cambio_vista_gruesa).performClick();
        Arranque.esperar(() -> fila(otraVez, 0).itemView.findViewById(R.id.sticker_packs_list_item_image_list) != null);
    }

    @Test
    public void scrollingSlidesTheMenuDownToItsButtonAndBackAndKeepsItsPlace() {
        MainActivity activity = Arranque.arrancar();
        StickerPackListFragment packs = MainActivityTest.paginaPacks(activity, false);
        View menu = packs.getView().findViewById(R.id.menu_new);
        // The menu follows the scroll by the same amount. Scrolling down 40 puts it at -40, and
        // scrolling back up 25 puts it at -15, which is also the stored position.
        packs.packRecyclerView.scrollBy(0, 40);
        assertEquals(-40, menu.getY(), 0);
        packs.packRecyclerView.scrollBy(0, -25);
        assertEquals(-15, menu.getY(), 0);
        assertEquals(-15, DataArchiver.readPosicionMenu(activity));
        packs.packRecyclerView.scrollBy(0, 1000);
        // A long scroll stops the menu at the button's height minus its own height, so the hide
        // button stays in view.
        assertEquals(packs.getView().findViewById(R.id.boton_esconder_menu).getHeight() - menu.getHeight(), menu.getY(), 0);
    }

    /**
     * The button's drawable and a freshly loaded one are separate objects. Comparing their
     * constant states tells whether both came from the same resource.
     */
    static boolean flecha(ImageButton boton, int flecha) {
        return boton.getDrawable().getConstantState().equals(boton.getContext().getDrawable(flecha).getConstantState());
    }

    @Test
    public void hideButtonSlidesTheMenuUpToItselfAndBackKeptAfterRestart() {
        // a touch screen: no view takes focus, so nothing scrolls the list to show a focused row
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        StickerPackListFragment packs = MainActivityTest.paginaPacks(controller.get(), false);
        View menu = packs.getView().findViewById(R.id.menu_new);
        ImageButton boton = packs.getView().findViewById(R.id.boton_esconder_menu);
        // The wait ends when the list's top padding equals the menu's height, which is the layout
        // of a shown menu.
        Arranque.esperar(() -> menu.getHeight() > 0 && packs.packRecyclerView.getPaddingTop() == menu.getHeight());
        // This is the position at which only the hide button's height of the menu remains in view.
        int arriba = boton.getHeight() - menu.getHeight();
        boton.performClick();
        Arranque.esperar(() -> menu.getY() == arriba);
        assertEquals(arriba, DataArchiver.readPosicionMenu(controller.get()));
        // With the menu hidden, the list's top padding is the button's height plus 15.
        assertEquals(boton.getHeight() + 15, packs.packRecyclerView.getPaddingTop());
        assertTrue(flecha(boton, R.drawable.ic_flecha_hacia_abajo));
        controller.pause().stop().destroy();

        StickerPackListFragment otraVez = MainActivityTest.paginaPacks(Arranque.arrancar(), false);
        View menu2 = otraVez.getView().findViewById(R.id.menu_new);
        ImageButton boton2 = otraVez.getView().findViewById(R.id.boton_esconder_menu);
        // After the restart the menu comes back hidden at arriba, showing the down arrow.
        Arranque.esperar(() -> menu2.getY() == arriba && flecha(boton2, R.drawable.ic_flecha_hacia_abajo));
        assertEquals(boton2.getHeight() + 15, otraVez.packRecyclerView.getPaddingTop());
        boton2.performClick();
        Arranque.esperar(() -> menu2.getY() == 0);
        assertEquals(0, DataArchiver.readPosicionMenu(otraVez.getContext()));
        // Showing the menu again sets the padding back to the full menu height and the position to
        // 0.
        assertEquals(menu2.getHeight(), otraVez.packRecyclerView.getPaddingTop());
        assertTrue(flecha(boton2, R.drawable.ic_flecha_hacia_arriba));
    }

    @Test
    public void packOfFewerThanThreeStickersShowsTheWarning() throws Exception {
        Arranque.sinServidor();
        List<Sticker> dos = new ArrayList<>();
        dos.add(new Sticker(1, 9, "a.png", new ArrayList<>(), 0, 1));
        dos.add(new Sticker(2, 9, "b.png", new ArrayList<>(), 0, 1));
        // A two-sticker pack is put into StickerBook before the start, and there is no server to
        // add others.
        StickerBook.addStickerPackExisting(new StickerPack("9", "0", "Two", "me", "t.png", "", "", "", "", dos, "1"), -1);
        MainActivity activity = Arranque.arrancar();
        StickerPackListFragment packs = MainActivityTest.paginaPacks(activity, false);

        fila(packs, 0).itemView.findViewById(R.id.add_button_on_list).performClick();
        // Adding a pack of fewer than three stickers starts no intent and shows an AlertDialog
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
    }

    @Test
    public void emptyOwnPacksPageOffersHelpThatStartsTheTutorialOnNew() {
        MainActivity activity = Arranque.arrancar();
        new GlobalClass(activity).pintar(GlobalClass.MIS_PACK);
        Arranque.esperar(() -> true);
        StickerPackListFragment mios = MainActivityTest.paginaPacks(activity, true);
        assertEquals(View.VISIBLE, mios.getView().findViewById(R.id.emptyLayout).getVisibility());
        // The help flag is non-zero before the tap. Tapping help opens the tutorial on the NEW
        // page and sets the flag to 0.
        assertFalse(DataArchiver.readHelp(activity) == 0);

        mios.ayuda_no_pack.performClick();
        Arranque.esperar(() -> activity.findViewById(R.id.skip_btn) != null);
        assertEquals(GlobalClass.NEW, activity.viewPager.getCurrentItem());
        assertEquals(0, DataArchiver.readHelp(activity));
    }
}
