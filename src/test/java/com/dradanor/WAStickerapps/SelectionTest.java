/*
 * Robolectric tests of selecting several stickers in MainActivity. A long press starts a selection
 * and taps add or remove stickers. The floating button then turns the selection into a new own
 * pack or adds it to an existing one. The tests drive the real views through the static helpers
 * here and those in StickerPagesTest and DetailTest. They then check GlobalClass's selection
 * state, the selection bar, the dialogs read through ShadowDialog, and what StickerBook and
 * DataArchiver keep. Further tests cover the 30-sticker limit, the refusal to mix kinds, and the
 * tutorial's steps as stored by DataArchiver.readHelp.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    /**
     * JUnit applies rules only to public fields, and this one wraps every test in the class.
     */
    @Rule
    public final Arranque.ConServidor servidor = new Arranque.ConServidor();

    /**
     * The position comes from the adapter's filtered list through ids, so it follows the page's
     * current order and filter. An id that is not shown gives indexOf -1, which is passed on to
     * DetailTest.celda as is.
     */
    static View sticker(RecyclerView grid, int id) {
        return DetailTest.celda(grid, StickerPagesTest.ids(grid).indexOf(id)).findViewById(R.id.sticker_preview);
    }

    /**
     * Taps the toolbar's navigation button, the drawer's or the selection's back control.
     */
    static void botonBarra(MainActivity activity) {
        // Every ImageButton child of the toolbar is clicked rather than one looked up by id; the
        // navigation button is such a child, and any other image button among the children would
        // be clicked as well.
        androidx.appcompat.widget.Toolbar barra = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < barra.getChildCount(); i++) {
            if (barra.getChildAt(i) instanceof android.widget.ImageButton) {
                barra.getChildAt(i).performClick();
            }
        }
    }

    /**
     * A selection has ended: nothing selected, no selection bar, and the toolbar's button opens
     * the drawer again.
     */
    static void seleccionTerminada(MainActivity activity) {
        // The condition is constantly true, so this wait serves only as a settling step before the
        // state is read.
        Arranque.esperar(() -> true);
        assertEquals(0, GlobalClass.numeroSeleccionados());
        assertFalse(GlobalClass.getEstadoselect());
        // isShown also checks every ancestor, so the bar counts as hidden when any parent is
        // hidden.
        assertFalse(activity.barra_select.isShown());
        assertTrue(activity.toggle.isDrawerIndicatorEnabled());
    }

    /**
     * Reads the pack_nuevo text of the latest dialog, the view the refusal messages such as
     * pack_mixto and max_stickers are compared against.
     */
    static String mensaje() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pack_nuevo)).getText().toString();
    }

    @Test
    public void selectedStickersBecomeANewPackKeptAfterRestart() {
        // The controller is kept instead of the activity so the activity can be paused, stopped
        // and destroyed before the restart at the end.
        ActivityController<MainActivity> controller = Arranque.arrancar(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        // The long press on 305 both selects it and enters selection mode, which shows the
        // floating button and the selection bar.
        sticker(nuevos, 305).performLongClick();
        assertEquals(View.VISIBLE, activity.fabCreatePack.getVisibility());
        assertEquals(View.VISIBLE, activity.barra_select.getVisibility());
        sticker(nuevos, 304).performClick();
        // The counter reads selected/limit: 305 and 304 give 2 of at most 30.
        assertEquals("2/30", activity.texto_seleccionado.getText().toString());

        activity.fabCreatePack.performClick();
        Dialog crear = ShadowDialog.getLatestDialog();
        // Accepting with an empty name sets an error on the field and keeps the dialog open; only
        // the second accept, after a name is typed, creates the pack.
        crear.findViewById(R.id.aceptar).performClick();
        assertNotNull(((EditText) crear.findViewById(R.id.pack_name)).getError());
        assertTrue(crear.isShowing());
        ((EditText) crear.findViewById(R.id.pack_name)).setText("Mine");
        crear.findViewById(R.id.aceptar).performClick();
        Arranque.esperar(() -> true);

        assertEquals(1, StickerBook.getMioStickerPack().size());
        StickerPack mio = StickerBook.getMioStickerPack().get(0);
        assertEquals("Mine", mio.getName());
        // The publisher is never typed in the dialog, yet the new pack carries DemoStudio.
        assertEquals("DemoStudio", mio.getPublisher());
        assertEquals(2, mio.getStickers().size());
        assertEquals(0, GlobalClass.numeroSeleccionados());
        // The tray image is written as files/<identifier>/<identifier>-trayImage.webp inside the
        // app's files directory.
        assertTrue(new File(activity.getFilesDir(), mio.getIdentifier() + "/" + mio.getIdentifier() + "-trayImage.webp").exists());
        assertEquals(GlobalClass.MIS_PACK, activity.viewPager.getCurrentItem());
        // Creating the pack also starts its details screen with the pack identifier and
        // isNewlyCreated set to true.
        Intent detalle = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals(mio.getIdentifier(), detalle.getStringExtra("sticker_pack"));
        assertTrue(detalle.getBooleanExtra("isNewlyCreated", false));
        // One is taken off the adapter's count, so the adapter holds one item besides the single
        // new pack.
        assertEquals(1, MainActivityTest.paginaPacks(activity, true).allStickerPacksListAdapter.getItemCount() - 1);
        seleccionTerminada(activity);
        // With the selection over, a plain tap no longer selects: it opens the preview slider and
        // the count stays 0.
        sticker(StickerPagesTest.pagina(activity, GlobalClass.NEW), 303).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image_slider));
        assertEquals(0, GlobalClass.numeroSeleccionados());
        controller.pause().stop().destroy();

        // The pack is still read back with both stickers after instalacionNueva and a fresh start.
        Arranque.instalacionNueva();
        Arranque.arrancar();
        assertEquals("Mine", StickerBook.getMioStickerPack().get(0).getName());
        assertEquals(2, StickerBook.getMioStickerPack().get(0).getStickers().size());
    }

    @Test
    public void selectionRefusesTheOtherKindAndEndsWithItsLastStickerOrTheBackControl() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        sticker(nuevos, 303).performLongClick();
        // 104 is of the other kind than 303, so the tap is refused with pack_mixto and 104 stays
        // unselected.
        sticker(nuevos, 104).performClick();
        assertEquals(activity.getString(R.string.pack_mixto), mensaje());
        assertFalse(GlobalClass.getStickerId(104).isSelected());

        // Unselecting the only selected sticker ends the whole selection by itself.
        sticker(nuevos, 303).performClick();
        seleccionTerminada(activity);

        // a selection begun in the preview takes that sticker's kind
        sticker(nuevos, 104).performClick();
        ViewPager paginas = ShadowDialog.getLatestDialog().findViewById(R.id.image_slider);
        Arranque.esperar(() -> paginas.getChildCount() > 0);
        // Pages whose selec view is GONE have their preview clicked; afterwards 104 is selected
        // and the selection takes its kind, so 303 is now the one refused.
        for (int i = 0; i < paginas.getChildCount(); i++) {
            if (paginas.getChildAt(i).findViewById(R.id.selec).getVisibility() == View.GONE) {
                paginas.getChildAt(i).findViewById(R.id.sticker_preview).performClick();
            }
        }
        assertTrue(GlobalClass.getStickerId(104).isSelected());
        sticker(nuevos, 303).performClick();
        assertEquals(activity.getString(R.string.pack_mixto), mensaje());
        assertFalse(GlobalClass.getStickerId(303).isSelected());
        // Unselecting 104, the only member, ends this selection in the same way.
        sticker(nuevos, 104).performClick();
        seleccionTerminada(activity);

        sticker(nuevos, 303).performLongClick();
        sticker(nuevos, 302).performClick();
        // With 303 and 302 still selected, the toolbar's back control is the third way out.
        botonBarra(activity);
        seleccionTerminada(activity);
    }

    @Test
    public void cancellingTheNameOrTheChoiceDialogEndsTheSelection() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        sticker(nuevos, 305).performLongClick();
        activity.fabCreatePack.performClick();
        // The name dialog's own cancel button ends the selection.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelar).performClick();
        seleccionTerminada(activity);

        nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        sticker(nuevos, 305).performLongClick();
        activity.fabCreatePack.performClick();
        // Dialog.cancel, unlike the cancel button, goes through the dialog's cancel path, and it
        // must end the selection too.
        ShadowDialog.getLatestDialog().cancel();
        seleccionTerminada(activity);

        // Once an own pack exists, the button's dialog offers pack_existente (see the next test);
        // cancelling that dialog must also end the selection.
        DetailTest.packPropio(activity);
        nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        sticker(nuevos, 305).performLongClick();
        activity.fabCreatePack.performClick();
        ShadowDialog.getLatestDialog().cancel();
        seleccionTerminada(activity);
    }

    @Test
    public void aThirtyFirstStickerShowsTheLimit() throws Exception {
        Arranque.sinServidor();
        for (int id = 1; id <= 31; id++) {
            // Each is inserted at index 0, so 31 comes first; ids 1 to 31 do not clash with the
            // sample ids 101 to 305.
            GlobalClass.getStickers().add(0, new Sticker(id, "s" + id, null, new ArrayList<>(), false, false, 1, false, 0, 1));
        }
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        sticker(nuevos, 1).performLongClick();
        // 1 by long press plus 2 to 30 by taps makes exactly 30.
        for (int id = 2; id <= 30; id++) {
            sticker(nuevos, id).performClick();
        }
        assertEquals("30/30", activity.texto_seleccionado.getText().toString());
        // The 31st tap is refused with max_stickers and leaves 31 unselected.
        sticker(nuevos, 31).performClick();
        assertEquals(activity.getString(R.string.max_stickers), mensaje());
        assertFalse(GlobalClass.getStickerId(31).isSelected());
    }

    @Test
    public void existingPackTakesTheSelectionUnlessItWouldPassThirty() {
        MainActivity activity = Arranque.arrancar();
        StickerPack lleno = DetailTest.packPropio(activity);
        // The own pack ends with 29 stickers after 28 additions, as the row's count of 29 shows,
        // so it started with one.
        for (int i = 0; i < 28; i++) {
            lleno.getStickers().add(GlobalClass.getStickers().get(1));
        }
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        sticker(nuevos, 305).performLongClick();
        sticker(nuevos, 304).performClick();
        activity.fabCreatePack.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pack_existente).performClick();
        Dialog lista = ShadowDialog.getLatestDialog();
        assertEquals("Selected: 2", ((TextView) lista.findViewById(R.id.textView2)).getText().toString());
        RecyclerView packs = lista.findViewById(R.id.sticker_pack_list);
        View fila = DetailTest.celda(packs, 0);
        // 29 + 2 selected = 31 passes the limit of 30, so the row shows xroja and the click is
        // refused, leaving 29.
        assertEquals("29", ((TextView) fila.findViewById(R.id.numerostikert)).getText().toString());
        assertEquals(View.VISIBLE, fila.findViewById(R.id.xroja).getVisibility());
        fila.findViewById(R.id.container).performClick();
        assertEquals(activity.getString(R.string.max_stickers), mensaje());
        assertEquals(29, lleno.getStickers().size());

        // subList(1, 29).clear drops positions 1 to 28, leaving one sticker; 1 + 2 = 3 fits, so
        // xroja turns GONE once the adapter refreshes.
        lleno.getStickers().subList(1, 29).clear();
        packs.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, DetailTest.celda(packs, 0).findViewById(R.id.xroja).getVisibility());
        lista.dismiss();
        sticker(nuevos, 305).performLongClick();
        sticker(nuevos, 304).performClick();
        activity.fabCreatePack.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pack_existente).performClick();
        DetailTest.celda((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.sticker_pack_list), 0)
                .findViewById(R.id.container).performClick();
        assertEquals(3, lleno.getStickers().size());
        // The pack kept in JSON by DataArchiver also has 3 stickers, and its details open for the
        // identifier mine.
        assertEquals(3, DataArchiver.readStickerPackJSON(activity).get(0).getStickers().size());
        assertEquals("mine", shadowOf(activity).getNextStartedActivity().getStringExtra("sticker_pack"));
        seleccionTerminada(activity);
    }

    @Test
    public void addButtonSelectsTheStickerAndStartsMakingAPack() {
        MainActivity activity = Arranque.arrancar();
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        // Cell 0 is sticker 305 in the default order; its add button selects it and opens the name
        // dialog straight away.
        DetailTest.celda(nuevos, 0).findViewById(R.id.ivAnadir).performClick();
        assertTrue(GlobalClass.getStickerId(305).isSelected());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pack_name));
    }

    /**
     * Starts the tutorial as the help button of the empty own-packs page does.
     */
    private static MainActivity tutorial(MainActivity activity) {
        // The own-packs page is shown first so that its help button exists when it is clicked.
        new GlobalClass(activity).pintar(GlobalClass.MIS_PACK);
        Arranque.esperar(() -> true);
        MainActivityTest.paginaPacks(activity, true).ayuda_no_pack.performClick();
        return activity;
    }

    @Test
    public void tutorialSelectsTheFirstStickerThenLeadsToTheButtonThatMakesAPack() {
        MainActivity activity = Arranque.arrancar();
        // a selection of the still sticker, ended, before the tutorial selects an animated one
        RecyclerView nuevos = StickerPagesTest.pagina(activity, GlobalClass.NEW);
        // A long press and then a tap on 104 start and end a selection of the still sticker.
        sticker(nuevos, 104).performLongClick();
        sticker(nuevos, 104).performClick();
        tutorial(activity);
        Arranque.esperar(() -> activity.findViewById(R.id.skip_btn) != null);
        // The first next_btn marks step 1: 305 is selected and the fondo_help overlay is shown.
        activity.findViewById(R.id.next_btn).performClick();
        assertTrue(GlobalClass.getStickerId(305).isSelected());
        assertEquals(1, DataArchiver.readHelp(activity));
        assertNotNull(activity.findViewById(R.id.fondo_help));
        // The grid is taken from the fragment tag android:switcher:<pager id>:<position> instead
        // of through pagina, which would call pintar again.
        RecyclerView grid = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + GlobalClass.NEW).getView();
        // The kind rule still holds during the tutorial: 104 is refused and 304 joins for 2/30.
        sticker(grid, 104).performClick();
        assertEquals(activity.getString(R.string.pack_mixto), mensaje());
        sticker(grid, 304).performClick();
        assertEquals("2/30", activity.texto_seleccionado.getText().toString());

        // The second next_btn stores step 2, removes the overlay and opens the name dialog.
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(2, DataArchiver.readHelp(activity));
        assertNull(activity.findViewById(R.id.fondo_help));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pack_name));
    }

    @Test
    public void aTutorialLeftOpenShowsAgainWithItsButtonOverTheFirstSticker() {
        // Storing help step 0 before the start makes the tutorial show again on launch.
        DataArchiver.writeHelp(0, RuntimeEnvironment.getApplication());
        MainActivity activity = Arranque.arrancar();
        StickerPagesTest.pagina(activity, GlobalClass.NEW);
        Arranque.esperar(() -> activity.findViewById(R.id.next_btn) != null);
        View siguiente = activity.findViewById(R.id.next_btn);
        // Both layout sizes must be positive, so the button has been sized to the first sticker's
        // cell.
        assertTrue(siguiente.getLayoutParams().width > 0 && siguiente.getLayoutParams().height > 0);
    }

    @Test
    public void skippingTheTutorialEndsItForGood() {
        MainActivity activity = tutorial(Arranque.arrancar());
        Arranque.esperar(() -> activity.findViewById(R.id.skip_btn) != null);
        activity.findViewById(R.id.skip_btn).performClick();
        // Skipping stores -1, and the skip button is gone from the activity.
        assertEquals(-1, DataArchiver.readHelp(activity));
        assertNull(activity.findViewById(R.id.skip_btn));
    }
}
