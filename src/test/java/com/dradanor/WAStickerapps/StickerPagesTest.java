/*
 * Robolectric tests of the sticker grid pages: the new, top and favourites lists, their kept sort
 * orders, likes that change both the server's vote count and the local favourites, the add and
 * share buttons, the preview slider and the search filter. pagina and ids are shared helpers that
 * SelectionTest also uses. pagina shows a page through GlobalClass.pintar and returns the visible
 * grid, and ids reads the adapter's filtered list so positions match the cells. Each test starts
 * MainActivity through Arranque with the server rule, and some restart it to check what is kept.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPagesTest {
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();
    /**
     * Application context for DataArchiver and AppDataFavoritos calls made before any activity
     * exists.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the page from the drawer's code path and returns its grid.
     */
    static RecyclerView pagina(MainActivity activity, int pagina) {
        new GlobalClass(activity).pintar(pagina);
        Arranque.esperar(() -> true);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // ViewPager keeps neighbour pages alive with their grids, so the user-visible hint is
            // what picks the page just shown.
            if (fragment.getView() != null && fragment.getView().findViewById(R.id.sticker_list) != null && fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.sticker_list);
            }
        }
        // Reached when no visible fragment has a grid, so a wrong page fails here rather than at a
        // later lookup.
        throw new AssertionError("no grid on page " + pagina);
    }

    static List<Integer> ids(RecyclerView grid) {
        List<Integer> ids = new ArrayList<>();
        // The filtered list is in display order, so index i of the result is cell i of the grid.
        for (Sticker sticker : ((StickerPreviewAdapter) grid.getAdapter()).getStickerFiltred()) {
            ids.add(sticker.getId());
        }
        return ids;
    }

    @Test
    public void likeOnNewCountsOnTheServerAndTheStickerStaysAFavouriteAfterRestart() {
        // Storing 1 for the new page's view before the start gives its grid a single span.
        DataArchiver.writeVistaStickers_new(1, context);
        ActivityController<MainActivity> controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        RecyclerView nuevos = pagina(controller.get(), GlobalClass.NEW);
        assertEquals(1, ((GridLayoutManager) nuevos.getLayoutManager()).getSpanCount());
        // The default order of the new page is descending id.
        assertEquals(List.of(305, 304, 303, 302, 301, 203, 202, 201, 104, 103, 102, 101), ids(nuevos));

        DetailTest.celda(nuevos, 0).findViewById(R.id.star_button).performClick();
        // Liking 305 is awaited until the server's votos reaches 15; the cell shows the same 15,
        // and 305 becomes a local favourite.
        Arranque.esperar(() -> servidor.server.getSticker(305).get("votos").getAsInt() == 15);
        assertEquals("15", ((TextView) DetailTest.celda(nuevos, 0).findViewById(R.id.fav_count)).getText().toString());
        assertTrue(AppDataFavoritos.isStickersFavorito(context, 305));
        controller.pause().stop().destroy();

        // After destroy and a fresh start, the favourites page holds only 305, and its heart is
        // still liked.
        MainActivity otraVez = Arranque.arrancar();
        RecyclerView favoritos = pagina(otraVez, GlobalClass.FAVORITOS);
        assertEquals(List.of(305), ids(favoritos));
        assertTrue(((com.like.LikeButton) DetailTest.celda(favoritos, 0).findViewById(R.id.star_button)).isLiked());
    }

    @Test
    public void unlikeTakesTheVoteAndTheFavouriteBack() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView top = pagina(activity, GlobalClass.TOP);
        assertEquals(301, (int) ids(top).get(0));
        View corazon = DetailTest.celda(top, 0).findViewById(R.id.star_button);
        corazon.performClick();
        Arranque.esperar(() -> servidor.server.getSticker(301).get("votos").getAsInt() == 61);
        // The button is looked up again from the current cell before the second click, which
        // brings the votes from 61 back to 60.
        corazon = DetailTest.celda(top, 0).findViewById(R.id.star_button);
        corazon.performClick();
        Arranque.esperar(() -> servidor.server.getSticker(301).get("votos").getAsInt() == 60);
        assertEquals(60, GlobalClass.getStickerId(301).getVotos());
        assertFalse(AppDataFavoritos.isStickersFavorito(activity, 301));
        // Unliking also removes 301 from the favourites page.
        assertTrue(ids(pagina(activity, GlobalClass.FAVORITOS)).isEmpty());
    }

    @Test
    public void pagesFollowTheirKeptOrders() {
        // Ascending insertion order lists the new page by rising id. Ascending favourites order
        // puts 304 first on top and 301, which has 60 votes, last.
        DataArchiver.writeOrden_stickers_new(GlobalClass.ORDEN_INSERCION_CRECIENTE, context);
        DataArchiver.writeOrden_stickers_top(GlobalClass.ORDEN_FAVORITOS_CRECIENTE, context);
        MainActivity activity = Arranque.arrancar();
        assertEquals(List.of(101, 102, 103, 104, 201, 202, 203, 301, 302, 303, 304, 305), ids(pagina(activity, GlobalClass.NEW)));
        List<Integer> top = ids(pagina(activity, GlobalClass.TOP));
        assertEquals(304, (int) top.get(0));
        assertEquals(301, (int) top.get(top.size() - 1));
    }

    @Test
    public void stickerWithoutPermissionHasNoAddButton() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = pagina(activity, GlobalClass.NEW);
        // 104 has no add button, while 103 keeps a visible one.
        assertEquals(View.GONE, DetailTest.celda(nuevos, ids(nuevos).indexOf(104)).findViewById(R.id.ivAnadir).getVisibility());
        assertEquals(View.VISIBLE, DetailTest.celda(nuevos, ids(nuevos).indexOf(103)).findViewById(R.id.ivAnadir).getVisibility());
    }

    @Test
    public void shareSendsTheStickersFileThroughTheFileProvider() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = pagina(activity, GlobalClass.NEW);
        // Sharing waits until stickers/stickers___s305.png in the files directory has content.
        Arranque.esperar(() -> new java.io.File(activity.getFilesDir(), "stickers/stickers___s305.png").length() > 0);
        DetailTest.celda(nuevos, 0).findViewById(R.id.ivShare).performClick();
        Intent[] enviado = new Intent[1];
        Arranque.esperar(() -> (enviado[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, enviado[0].getAction());
        // The shared URI goes through the provider authority to fileaux, not to the stickers
        // folder.
        assertEquals("content://com.dradanor.WAStickerapps.provider/files/fileaux/stickers___s305.png",
                enviado[0].getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The test ends only once the latest dialog has closed.
        Arranque.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapOpensThePreviewAtThatStickerWithArrowsHiddenAtTheEnds() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = pagina(activity, GlobalClass.NEW);
        DetailTest.celda(nuevos, 0).findViewById(R.id.sticker_preview).performClick();
        Dialog vista = ShadowDialog.getLatestDialog();
        ViewPager paginas = vista.findViewById(R.id.image_slider);
        assertEquals(0, paginas.getCurrentItem());
        // Opened at cell 0, so the previous arrow is INVISIBLE. The next arrow moves to 1 and
        // brings it back, and at the last index, count - 1, the next arrow is hidden.
        assertEquals(View.INVISIBLE, vista.findViewById(R.id.flecha_anterior).getVisibility());
        vista.findViewById(R.id.flecha_sigiente).performClick();
        assertEquals(1, paginas.getCurrentItem());
        assertEquals(View.VISIBLE, vista.findViewById(R.id.flecha_anterior).getVisibility());
        paginas.setCurrentItem(nuevos.getAdapter().getItemCount() - 1);
        assertEquals(View.INVISIBLE, vista.findViewById(R.id.flecha_sigiente).getVisibility());
    }

    @Test
    public void searchFiltersStickersByTheirPacksName() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = pagina(activity, GlobalClass.NEW);
        SearchView buscar = (SearchView) ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Android filters off the UI thread: the cells change only when the result is published there
        ReflectionHelpers.callInstanceMethod(((StickerPreviewAdapter) nuevos.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "happy CATS"));
        assertEquals(12, nuevos.getAdapter().getItemCount());
        // setQuery with submit false still filters, so the grid narrows to the four stickers 104
        // to 101.
        buscar.setQuery("happy CATS", false);
        Arranque.esperar(() -> nuevos.getAdapter().getItemCount() == 4);
        assertEquals(List.of(104, 103, 102, 101), ids(nuevos));
        buscar.setQuery("no pack has this", false);
        // A query that matches no pack name empties the grid.
        Arranque.esperar(() -> nuevos.getAdapter().getItemCount() == 0);
    }
}
