/*
 * Drives the GIF and FAVORITOS pages through Robolectric against the stub server that the
 * ConServidor rule supplies. The assertions compare the vote counts shown in the cells with the
 * counts stored on that server. The first test votes on a gif, finds it on the FAVORITOS page,
 * unvotes it there, and then shares it. The second test keeps a sort order and changes a vote on
 * the server between starts. It then starts once more without a server, to check that the kept
 * votes and order are still shown.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GifTest {
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();

    /**
     * Returns the vote count as the cell at posicion displays it, so it is compared as text, for
     * example "22", and not as a number.
     */
    static String votos(RecyclerView gifs, int posicion) {
        return ((TextView) DetailTest.celda(gifs, posicion).findViewById(R.id.fav_count)).getText().toString();
    }

    /**
     * The FAVORITOS gif grid is not the view that StickerPagesTest.pagina returns for that page.
     * It is looked up under that view's parent.
     */
    static RecyclerView favoritos(MainActivity activity) {
        return ((View) StickerPagesTest.pagina(activity, GlobalClass.FAVORITOS).getParent()).findViewById(R.id.gif_list);
    }

    @Test
    public void gifPageListsVotesAndSharesTheServersGifs() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView gifs = StickerPagesTest.pagina(activity, GlobalClass.GIF);
        assertEquals(3, gifs.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) gifs.getLayoutManager()).getSpanCount());
        assertEquals("22", votos(gifs, 0));

        DetailTest.celda(gifs, 0).findViewById(R.id.star_button).performClick();
        // The test waits on the server's count rather than on the cell, so the vote request has
        // been applied before the cell is read. Gif 3 goes from 22 to 23.
        Arranque.esperar(() -> servidor.server.getGif(3).get("votos").getAsInt() == 23);
        assertEquals("23", votos(gifs, 0));
        assertTrue(AppDataFavoritos.isGifsFavorito(activity, 3));

        // the liked gif is listed on the FAVORITOS page, and is no longer once unliked there
        RecyclerView favoritos = favoritos(activity);
        assertEquals(1, favoritos.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) favoritos.getLayoutManager()).getSpanCount());
        assertEquals("23", votos(favoritos, 0));
        DetailTest.celda(favoritos, 0).findViewById(R.id.star_button).performClick();
        Arranque.esperar(() -> servidor.server.getGif(3).get("votos").getAsInt() == 22);
        assertFalse(AppDataFavoritos.isGifsFavorito(activity, 3));
        // The grid is looked up again through favoritos(activity), so its count reflects the page
        // after the unlike.
        assertEquals(0, favoritos(activity).getAdapter().getItemCount());
        gifs = StickerPagesTest.pagina(activity, GlobalClass.GIF);

        DetailTest.celda(gifs, 0).findViewById(R.id.ivShare).performClick();
        Intent[] enviado = new Intent[1];
        // A lambda can only capture effectively final locals, so the one-element array is where it
        // stores the started intent it polls for.
        Arranque.esperar(() -> (enviado[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, enviado[0].getAction());
        assertEquals("content://com.dradanor.WAStickerapps.provider/files/fileaux/thumbs___g3.gif",
                enviado[0].getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void gifsFollowTheKeptOrderAndTheServersVotesAndShowAfterRestartWithoutServer() throws Exception {
        // The order is kept before the first start. The counts below are therefore expected in
        // rising order: 10, 15 and 22 at positions 0, 1 and 2.
        DataArchiver.writeOrden_gif(GlobalClass.ORDEN_FAVORITOS_CRECIENTE, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        controller.pause().stop().destroy();
        // other users' votes reach a gif the app already knows at the next start
        servidor.server.getGif(2).addProperty("votos", 15);
        Arranque.instalacionNueva();
        controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        RecyclerView conVotos = StickerPagesTest.pagina(controller.get(), GlobalClass.GIF);
        assertEquals("15", votos(conVotos, 1));
        controller.pause().stop().destroy();
        Arranque.instalacionNueva();
        // Without a server, the counts read below can only come from what the earlier starts kept,
        // including the 15 set on gif 2.
        Arranque.sinServidor();

        MainActivity activity = Arranque.arrancar();
        RecyclerView gifs = StickerPagesTest.pagina(activity, GlobalClass.GIF);
        assertEquals("10", votos(gifs, 0));
        assertEquals("15", votos(gifs, 1));
        assertEquals("22", votos(gifs, 2));

        DetailTest.celda(gifs, 0).findViewById(R.id.ivShare).performClick();
        // Sharing with no server ends in a dialog that holds pack_nuevo and whose message is the
        // internet_error string.
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pack_nuevo) != null
                && activity.getString(R.string.internet_error).equals(SelectionTest.mensaje()));
    }
}
