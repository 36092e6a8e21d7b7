/*
 * Holds the app's shared in-memory sticker and GIF lists in static fields, with static helpers
 * that look up, count, sort and merge them, plus standalone dialogs, sharing and export intents.
 * An instance wraps the MainActivity and runs the selection-to-pack flow. createPack checks how
 * many stickers are selected, then either opens the new-pack form (addNewStickerPack, then
 * createNewStickerPackAndOpenIt) or lists the user's own packs so onContainerLayoutClickedListener
 * can append the selection to one. Every finishing or cancelling path clears each sticker's
 * selected flag, resets estadoselect, hides the selection bar and create button, and rebuilds the
 * pager through pintar. Pack changes go to StickerBook and are written out with DataArchiver.
 */
package com.dradanor.WAStickerapps.Config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.Model.DialogoCarga;
import com.dradanor.WAStickerapps.PagerAdapter;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.ImageManipulation;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListAdapter;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;
import com.dradanor.WAStickerapps.Vistas.StickeListFragment;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;
import com.dradanor.mipublicidad.MiPublicidad;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import outlander.showcaseview.ShowcaseViewBuilder;

public class GlobalClass {
    /**
     * Page indices handed to pintar and ayuda for setCurrentItem. They cover 0 to 5, six values,
     * and NTAB is 6.
     */
    public static final int FAVORITOS=5;
    public static final int TOP=2;
    public static final int NEW=1;
    public static final int PACK=0;
    public static final int MIS_PACK=4;
    public static final int GIF=3;
    public static final boolean MVOTOS_LISTA=true;
    public static final int NTAB=6;
    /**
     * Column counts for the grids; the starting value of 3 lies between the minimum of 1 and the
     * maximum of 5.
     */
    public static final int NCOLUMNAS_PACK=4;
    public static final int NCOMUNA_INICAIL=3;
    public static final int NCOMUNA_MAX=5;
    public static final int NCOMUNA_MIN=1;
    /**
     * Sort modes read by getStickersOrden and getGifOrden. Any other value falls through every
     * case and returns the list unchanged.
     */
    public static final int ORDEN_FAVORITOS_DECRECIENTE=0,ORDEN_FAVORITOS_CRECIENTE=1,ORDEN_INSERCION_DECRECIENTE=2,ORDEN_INSERCION_CRECIENTE=3;

    /**
     * Static, so every GlobalClass instance and every caller of getStickers works on this one
     * list. addListStickerExisting places new entries by descending id.
     */
    private static List<Sticker> stickers=new ArrayList<>();
    /**
     * True while the user is picking stickers for a pack. help_fab's next button sets it, and each
     * completion or cancel path of the pack flow clears it.
     */
    private static boolean estadoselect=false;
    /**
     * Shared GIF list, merged and ordered by addListEmoticonosGifExisting the same way as the
     * sticker list.
     */
    private static List<EmoticonosGif> emoticonosGif=new ArrayList<>();
    /**
     * Activity whose views and fields (fabCreatePack, barra_select, toggle, viewPager) the
     * instance methods show, hide and replace.
     */
    private MainActivity context;
    /**
     * Set when the existing-pack list is opened in createPack, so the pack click listener can
     * cancel that dialog.
     */
    private Dialog dialogoListaPack;
    public GlobalClass(MainActivity context){
        this.context=context;
    }

    /**
     * Reuses the two-button layout as a one-message dialog: the second view is hidden and the
     * first shows mensaje. The isFinishing check keeps a dialog from being attached to an activity
     * that is closing.
     */
    public static void dialogoUnico(Activity context, String mensaje){
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_dos_botones);
        TextView pack_nuevo=dialog.findViewById(R.id.pack_nuevo);
        TextView pack_existente=dialog.findViewById(R.id.pack_existente);
        pack_existente.setVisibility(View.GONE);
        pack_nuevo.setText(mensaje);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * With finalizar true, the button closes the whole activity with the left slide animation.
     * Otherwise it only dismisses this dialog. id_mensaje is a string resource id, not text.
     */
    public static void dialogoUnico_con_boton(Activity context, int id_mensaje,boolean finalizar){
        Dialog dialogBuilder = new Dialog(context);
        dialogBuilder.setContentView(R.layout.custom_error_pack);
        dialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView mensaje =dialogBuilder.findViewById(R.id.tv_mensage);
        mensaje.setTextColor(context.getResources().getColor(R.color.white));
        mensaje.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mensaje.setText(id_mensaje);

        TextView btn_yes = dialogBuilder.findViewById(R.id.btn_yes);
        btn_yes.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(finalizar){
                    context.finish();
                    context.overridePendingTransition(R.anim.left_in,R.anim.left_out);
                }else{
                    dialogBuilder.dismiss();
                }
            }
        });

        dialogBuilder.show();
    }
    /**
     * Appends the current selection to the tapped pack, then clears selection mode and opens that
     * pack's detail screen.
     */
    private final StickerPackListAdapter.OnContainerLayoutClickedListener onContainerLayoutClickedListener=new StickerPackListAdapter.OnContainerLayoutClickedListener() {
        @Override
        public void onContainerLayoutClicked(StickerPack stickerPack) {
            // Caps the pack at 30 stickers counting both sides. For example, 25 selected plus a
            // pack of 10 makes 35 and shows the limit message, leaving the selection and the list
            // dialog as they are. 20 plus 10 makes 30 and is accepted.
            if(numeroSeleccionados()+stickerPack.getnumero_stickers()>30){
                dialogoUnico(context,context.getString(R.string.max_stickers));
            }else {
                // dialogoListaPack is the pack list dialog built in createPack; this listener is only
                // handed to the adapter shown inside it.
                dialogoListaPack.cancel();
                // Collecting and clearing the flag in one pass means the shared list has no
                // selection left once the copy is made.
                List<Sticker>stickers=new ArrayList<>();
                for (int i = 0; i < getStickers().size(); i++) {
                    if (getStickers().get(i).isSelected()) {
                        stickers.add(getStickers().get(i));
                        getStickers().get(i).setSeleccionado(false);
                    }
                }
                for(int j=0;j<stickers.size();j++){
                    // Looks the pack up again in StickerBook by identifier and adds to the list
                    // that pack's getStickers returns, so the change lands on the pack StickerBook
                    // holds.
                    StickerBook.getStickerPackById(stickerPack.identifier).getStickers().add(stickers.get(j));
                }
                // Writes every pack to the JSON store after the add, before the detail screen
                // opens.
                DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);
                context.fabCreatePack.setVisibility(View.INVISIBLE);
                openPackDetailScreen(stickerPack);
                context.barra_select.setVisibility(View.INVISIBLE);
                context.toggle.setDrawerIndicatorEnabled(true);
                setEstadoselect(false);
                // Rebuilds the pager and lands on the user's packs page.
                pintar(MIS_PACK);
            }
        }
    };

    public static void setEstadoselect(boolean estadoselect) {
        GlobalClass.estadoselect = estadoselect;
    }

    public static boolean getEstadoselect() {
        return estadoselect;
    }

    /**
     * Records a download for the pack on a background thread, since Api may reach the network. It
     * then saves all packs and asks the external sticker app to enable the pack, identified by id,
     * content-provider authority and name.
     */
    public static void addStickerPackToWhatsApp(Activity context, final String identifier, final String stickerPackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Api.votodescargas(context,identifier);
            }
        }).start();
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(),context);
        final Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "com.wastickerapps.stickermujer.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        // Request code for startActivityForResult; the reply comes back to the calling activity's
        // onActivityResult with this value.
        final int ADD_PACK = 200;
        try {
            context.startActivityForResult(intent, ADD_PACK);
            context.overridePendingTransition(R.anim.left_in,R.anim.left_out);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns, in list order, the shared stickers whose id AppDataFavoritos marks as favourite. An
     * empty shared list yields an empty result.
     */
    public static List<Sticker> getNumbersfavoritos( Context context){
        List<Sticker> cantidad=new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            if (AppDataFavoritos.isStickersFavorito(context, stickers.get(i).getId())) {
                cantidad.add(stickers.get(i));
            }
        }
        return cantidad;
    }

    /**
     * Counts favourite stickers in the shared list, skipping null entries.
     */
    public static int getNumberfavoritos( Context context){
        int cantidad=0;
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) != null) {
                if (AppDataFavoritos.isStickersFavorito(context, stickers.get(i).getId())) {
                    cantidad++;
                }
            }
        }
        return cantidad;
    }


    /**
     * Linear search that returns the first non-null sticker with this id, or null when none
     * matches.
     */
    public static Sticker getStickerId(int id){
        for (int i = 0; i < stickers.size(); i++) {
            if(stickers.get(i)!=null) {
                if (stickers.get(i).getId() == id) {
                    return stickers.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Sorts the passed list in place and returns that same list, not a copy. For each i it swaps
     * with every later j that should come first. For example, votes [3,7,5] descending: i=0 swaps
     * with 7 giving [7,3,5]; i=1 swaps with 5 giving [7,5,3].
     */
    public static List<Sticker> getStickersOrden(List<Sticker> stickerenviados, int orden){
        List<Sticker> stickers=stickerenviados;
        Sticker sticker;
        switch (orden){
            case ORDEN_FAVORITOS_DECRECIENTE:
                for (int i = 0; i < stickers.size() - 1; i++) {
                    for (int j = i + 1; j < stickers.size(); j++) {
                        // Swaps happen only between two non-null entries, so null entries keep
                        // their positions through every mode.
                        if (stickers.get(i) != null && stickers.get(j) != null) {
                            if (stickers.get(i).getVotos() < stickers.get(j).getVotos()) {
                                sticker = stickers.get(i);
                                stickers.set(i, stickers.get(j));
                                stickers.set(j, sticker);
                            }
                        }
                    }
                }
                break;
            case ORDEN_FAVORITOS_CRECIENTE:
                for (int i = 0; i < stickers.size() - 1; i++) {
                    for (int j = i + 1; j < stickers.size(); j++) {
                        if (stickers.get(i) != null && stickers.get(j) != null) {
                            if (stickers.get(i).getVotos() > stickers.get(j).getVotos()) {
                                sticker = stickers.get(i);
                                stickers.set(i, stickers.get(j));
                                stickers.set(j, sticker);
                            }
                        }
                    }
                }
                break;
            case ORDEN_INSERCION_DECRECIENTE:
                for (int i = 0; i < stickers.size() - 1; i++) {
                    for (int j = i + 1; j < stickers.size(); j++) {
                        if (stickers.get(i) != null && stickers.get(j) != null) {
                            if (stickers.get(i).getId() < stickers.get(j).getId()) {
                                sticker = stickers.get(i);
                                stickers.set(i, stickers.get(j));
                                stickers.set(j, sticker);
                            }
                        }
                    }
                }
                break;
            case ORDEN_INSERCION_CRECIENTE:
                for (int i = 0; i < stickers.size() - 1; i++) {
                    for (int j = i + 1; j < stickers.size(); j++) {
                        if (stickers.get(i) != null && stickers.get(j) != null) {
                            if (stickers.get(i).getId() > stickers.get(j).getId()) {
                                sticker = stickers.get(i);
                                stickers.set(i, stickers.get(j));
                                stickers.set(j, sticker);
                            }
                        }
                    }
                }
                break;
        }
        return stickers;
    }

    /**
     * Same in-place exchange sort as getStickersOrden, applied to GIFs with the same four modes
     * and the same null handling.
     */
    public static List<EmoticonosGif> getGifOrden(List<EmoticonosGif> emoticonosGifs, int orden){
        List<EmoticonosGif> gifs=emoticonosGifs;
        EmoticonosGif emoticonosGif;
        switch (orden){
            case ORDEN_FAVORITOS_DECRECIENTE:
                for (int i = 0; i < gifs.size() - 1; i++) {
                    for (int j = i + 1; j < gifs.size(); j++) {
                        if (gifs.get(i) != null && gifs.get(j) != null) {
                            if (gifs.get(i).getVotos() < gifs.get(j).getVotos()) {
                                emoticonosGif = gifs.get(i);
                                gifs.set(i, gifs.get(j));
                                gifs.set(j, emoticonosGif);
                            }
                        }
                    }
                }
                break;
            case ORDEN_FAVORITOS_CRECIENTE:
                for (int i = 0; i < gifs.size() - 1; i++) {
                    for (int j = i + 1; j < gifs.size(); j++) {
                        if (gifs.get(i) != null && gifs.get(j) != null) {
                            if (gifs.get(i).getVotos() > gifs.get(j).getVotos()) {
                                emoticonosGif = gifs.get(i);
                                gifs.set(i, gifs.get(j));
                                gifs.set(j, emoticonosGif);
                            }
                        }
                    }
                }
                break;
            case ORDEN_INSERCION_DECRECIENTE:
                for (int i = 0; i < gifs.size() - 1; i++) {
                    for (int j = i + 1; j < gifs.size(); j++) {
                        if (gifs.get(i) != null && gifs.get(j) != null) {
                            if (gifs.get(i).getId() < gifs.get(j).getId()) {
                                emoticonosGif = gifs.get(i);
                                gifs.set(i, gifs.get(j));
                                gifs.set(j, emoticonosGif);
                            }
                        }
                    }
                }
                break;
            case ORDEN_INSERCION_CRECIENTE:
                for (int i = 0; i < gifs.size() - 1; i++) {
                    for (int j = i + 1; j < gifs.size(); j++) {
                        if (gifs.get(i) != null && gifs.get(j) != null) {
                            if (gifs.get(i).getId() > gifs.get(j).getId()) {
                                emoticonosGif = gifs.get(i);
                                gifs.set(i, gifs.get(j));
                                gifs.set(j, emoticonosGif);
                            }
                        }
                    }
                }
                break;
        }
        return gifs;
    }
    /**
     * Returns the shared list itself, so any add, remove or flag change by the caller is seen by
     * every other user of GlobalClass.
     */
    public static List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Index of the first non-null sticker with this id, or -1 when absent. That index is valid
     * only until the shared list is next changed.
     */
    public static int getpos_id(int id){
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) != null) {
                if (stickers.get(i).getId()==id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts non-null stickers whose selected flag is set. createPack and the pack click listener
     * compare it with the 30-sticker limit.
     */
    public static int numeroSeleccionados(){
        int numero=0;
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) != null) {
                if (stickers.get(i).isSelected() == true) {
                    numero++;
                }
            }
        }
        return numero;
    }

    /**
     * Merges stickersNuevos into the shared list. An incoming sticker whose id is already present
     * only updates that entry's votes; new ids are inserted in descending id order. Nothing here
     * copies the list, so callers see the shared instance change.
     */
    public static void addListStickerExisting(List<Sticker> stickersNuevos) {
        boolean repetido;
        for (int i = 0; i < stickersNuevos.size(); i++) {
            repetido=false;
            // The inner loop stops at the first match. When the shared list is empty it never
            // runs, so the first incoming sticker is added without these checks.
            for (int j=0;!repetido && j < stickers.size(); j++) {
                        if(stickersNuevos.get(i) != null) {
                            // An incoming null, an incoming sticker with no image file name or
                            // with getMio true, or a null existing entry at j, all count as
                            // already present, so such a sticker is dropped from a non-empty list.
                            if (stickers.get(j) != null && stickersNuevos.get(i).getImageFileName() != null && stickers.get(j).getImageFileName() != null && !stickersNuevos.get(i).getMio()) {
                                if (stickers.get(j).getId() == stickersNuevos.get(i).getId()) {
                                    stickers.get(j).setVotos(stickersNuevos.get(i).getVotos());
                                    repetido = true;
                                }
                            } else {
                                repetido=true;
                            }
                        }else{
                            repetido=true;
                        }


            }
            if(!repetido) {
                if (stickers.size() == 0) {
                    stickers.add(stickersNuevos.get(i));
                } else {
                    repetido=false;
                    // Inserts before the first entry whose id is not greater. For example, ids
                    // [9,6,2] with new id 5 compare 9, then 6, then stop at 2, giving [9,6,5,2]. A
                    // new 10 goes to index 0, and a new 1 matches nothing and is appended.
                    for (int j=0;!repetido && j < stickers.size(); j++) {
                        if(stickers.get(j).getId()<=stickersNuevos.get(i).getId()) {
                            stickers.add(j, stickersNuevos.get(i));
                            repetido=true;
                        }
                    }
                    if(!repetido){
                        stickers.add(stickersNuevos.get(i));
                    }
                }
            }
        }
    }


    /**
     * Returns the shared GIF list itself, not a copy.
     */
    public static List<EmoticonosGif> getEmoticonosGif() {
        return emoticonosGif;
    }

    /**
     * Returns the GIFs that AppDataFavoritos marks as favourite, in shared-list order.
     */
    public static List<EmoticonosGif> getEmoticonosGiffavoritos( Context context){
        List<EmoticonosGif> emoticonosGifs=new ArrayList<>();
        for (int i = 0; i < emoticonosGif.size(); i++) {
            if(AppDataFavoritos.isGifsFavorito(context,emoticonosGif.get(i).getId())){
                emoticonosGifs.add(emoticonosGif.get(i));
            }
        }
        return emoticonosGifs;
    }

    /**
     * Merges gifsNuevos into the shared GIF list. A matching id only updates that entry's votes;
     * new ids go in by descending id, as in addListStickerExisting.
     */
    public static void addListEmoticonosGifExisting(List<EmoticonosGif> gifsNuevos) {
        boolean repetido;
        for(int i=0;i<gifsNuevos.size();i++){
            repetido=false;
            for(int j=0;!repetido && j<emoticonosGif.size();j++){
                // A null on either side, or an id of -1 on either side, counts as already present,
                // so that GIF is not added while the list is non-empty.
                if(gifsNuevos.get(i)!=null && emoticonosGif.get(j)!=null && gifsNuevos.get(i).getId()!=-1 && emoticonosGif.get(j).getId()!=-1){
                    if(emoticonosGif.get(j).getId()==gifsNuevos.get(i).getId()){
                        emoticonosGif.get(j).setVotos(gifsNuevos.get(i).getVotos());
                        repetido=true;
                    }
                }else{
                    repetido=true;
                }
            }
            if(!repetido){
                if(emoticonosGif.size()==0){
                    emoticonosGif.add(gifsNuevos.get(i));
                }else {
                    repetido=false;
                    // Same placement as the sticker merge. For example, ids [8,3] with new id 5
                    // stop at 3, giving [8,5,3].
                    for(int j=0;!repetido && j<emoticonosGif.size();j++){
                        if(emoticonosGif.get(j).getId()<=gifsNuevos.get(i).getId()){
                            emoticonosGif.add(j,gifsNuevos.get(i));
                            repetido=true;
                        }
                    }
                    if(!repetido){
                        emoticonosGif.add(gifsNuevos.get(i));
                    }
                }
            }
        }
    }

    /**
     * Index of the first GIF with this id, or -1 when none matches.
     */
    public static int getpos_id_gif(int id){
        for (int i = 0; i < emoticonosGif.size(); i++) {
            if (emoticonosGif.get(i).getId()==id) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Gets a file for imagen on a worker thread while a loading dialog shows, then sends it with a
     * share intent. gif and downloadFile choose where the file comes from.
     */
    public static void compartir(final Activity context, final String imagen, final boolean gif, final boolean downloadFile) {
        // One-element arrays let the anonymous Runnables set and read these locals, which must be
        // effectively final.
        final File[] file = {null};
        final DialogoCarga[] cargas=new DialogoCarga[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dialogs must be built on the main thread. This post and the closing one
                        // below go to the main queue in order, so cargas[0] is set before fin
                        // runs.
                        cargas[0] =new DialogoCarga(context,context.getResources().getString(R.string.cargando));
                        cargas[0].cargar();
                    }
                });
                File aux;
                // Empties the fileaux folder first, so earlier share copies there are removed
                // before the new file is fetched.
                aux=new File(context.getFilesDir()+"/fileaux");
                if (aux.isDirectory())
                {
                    String[] children = aux.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(aux, children[i]).delete();
                    }
                }
                // GIFs use the large GIF download. Stickers are downloaded when downloadFile is
                // set; otherwise imagen is read as a local URI and copied.
                if(gif){
                    file[0] =Api.downloadGifGrande(context,imagen);
                }else {
                    if (downloadFile) {
                        file[0] = Api.downloadSticker(context, imagen);
                    } else {
                        file[0] = ImageManipulation.copiarImageAux(context, Uri.parse(imagen));
                    }
                }

                // When no file was produced, nothing is shared, but the loading dialog is still
                // closed below.
                if (file[0] != null) {
                    // The FileProvider authority is the package name plus ".provider". It must
                    // match the provider declared in the manifest or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file[0]);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(android.content.Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.txt_msg_share_app)+" http://stickers.example/app");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
                    shareIntent.setType("image/*");
                    context.startActivity(shareIntent);
                    context.overridePendingTransition(R.anim.abajo_in, R.anim.abajo_out);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargas[0].fin();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the create-pack tutorial over the floating button only while the stored help step is
     * 1.
     */
    public void help_fab(){
        if(DataArchiver.readHelp(context)==1) {
            ShowcaseViewBuilder showcaseViewBuilder = ShowcaseViewBuilder.init(context);
            RelativeLayout view=context.findViewById(R.id.central);
            Rect rect = new Rect();
            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.skip_layout2, null);
            RelativeLayout fondo=customView.findViewById(R.id.fondo_help);
            // Sizes the overlay background to the central layout's current width and height. Those
            // are 0 if the layout has not been measured yet.
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) fondo.getLayoutParams();
            params.height=view.getHeight();
            params.width=view.getWidth();
            params.leftMargin= (int) view.getRootView().getX();
            params.topMargin= (int) view.getRootView().getY();
            fondo.setLayoutParams(params);
            showcaseViewBuilder.setTargetView(context.fabCreatePack)
                    .setBackgroundOverlayColor(context.getResources().getColor(R.color.redlayout))
                    .setRingColor(context.getResources().getColor(R.color.greenlayout))
                    .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))
                    .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics()))
                    .addCustomView(customView);
            showcaseViewBuilder.show();
            showcaseViewBuilder.setClickListenerOnView(R.id.next_btn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next puts the app in selection mode and runs createPack, then advances the
                    // stored help step so this screen does not appear again.
                    showcaseViewBuilder.hide();
                    GlobalClass.setEstadoselect(true);
                    createPack();
                    DataArchiver.writeHelp((DataArchiver.readHelp(context)+1),context);
                }
            });
            showcaseViewBuilder.setClickListenerOnView(R.id.skip_btn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showcaseViewBuilder.hide();
                    // Skip stores -1, which no longer equals 1, so this tutorial stays hidden.
                    DataArchiver.writeHelp(-1,context);
                }
            });
        }
    }

    /**
     * Starting point of the pack flow; it shows an interstitial ad first.
     */
    public void createPack() {
        MiPublicidad.verInterstitialAd();
        boolean error=false;
        String message="";
        // With nothing selected, goes straight to the new-pack form, and the pack it creates has
        // no stickers.
        if(numeroSeleccionados()==0){
            setEstadoselect(false);
            addNewStickerPack();
        } else {
            // More than 30 selected shows the limit message and opens no pack dialog; the stickers
            // stay selected.
            if(numeroSeleccionados()>30){
                error=true;
                message=message+context.getResources().getString(R.string.max_stickers);
            }
            // Selection mode ends in every branch, but the stickers keep their selected flags
            // until a dialog path below clears them.
            setEstadoselect(false);
            if(error){
                dialogoUnico(context, message);
            }else {
                Dialog dialog = new Dialog(context);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogo_dos_botones);
                // Cancelling by back press or outside tap drops the whole selection and returns to
                // the NEW page.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        for (int i = 0; i < getStickers().size(); i++) {
                            if(getStickers().get(i).isSelected()){
                                getStickers().get(i).setSeleccionado(false);
                            }
                        }
                        setEstadoselect(false);
                        context.barra_select.setVisibility(View.GONE);
                        context.fabCreatePack.setVisibility(View.GONE);
                        context.toggle.setDrawerIndicatorEnabled(true);
                        pintar(NEW);
                    }
                });
                Button button=dialog.findViewById(R.id.pack_nuevo);
                button.setText(context.getResources().getText(R.string.nuevopaquete));
                // New pack: opens the name form. The selected stickers are still flagged, so
                // createNewStickerPackAndOpenIt can collect them.
                button.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       addNewStickerPack();
                       context.fabCreatePack.setVisibility(View.GONE);
                       dialog.dismiss();

                   }
               });
                Button button2=dialog.findViewById(R.id.pack_existente);
                button2.setText(context.getResources().getText(R.string.paqueteexistente));
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Existing pack: lists only the user's own packs, and stores the dialog in
                        // the field so the click listener can cancel it.
                        dialogoListaPack = new Dialog(context);
                        Objects.requireNonNull(dialogoListaPack.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                        dialogoListaPack.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogoListaPack.setContentView(R.layout.dialogo_lista_pack);
                        RecyclerView recyclerView=dialogoListaPack.findViewById(R.id.sticker_pack_list);
                        TextView textView=dialogoListaPack.findViewById(R.id.textView2);
                        // Header text is the label followed by the current selected count.
                        textView.setText(context.getResources().getString(R.string.selecionados)+numeroSeleccionados());

                        recyclerView.setAdapter(new StickerPackListAdapter(StickerBook.getMioStickerPack(), onContainerLayoutClickedListener, context));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        recyclerView.setLayoutManager(layoutManager);
                        dialogoListaPack.show();
                        dialog.dismiss();
                    }
                });
                // With no packs of their own, the user goes straight to the new-pack form and the
                // choice dialog is never shown.
                if(StickerBook.getMioStickerPack().size()==0){
                    addNewStickerPack();
                }else {
                    dialog.show();
                }
            }
        }
    }


    /**
     * Shows the form for a new pack's name and author. Only accept with a non-empty name creates
     * the pack.
     */
    private void addNewStickerPack() {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_crear);
        // Back press or outside tap clears the selection and returns to the NEW page, the same as
        // the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                for (int i = 0; i < getStickers().size(); i++) {
                    if(getStickers().get(i).isSelected()){
                        getStickers().get(i).setSeleccionado(false);
                    }
                }
                setEstadoselect(false);
                pintar(NEW);
                context.fabCreatePack.setVisibility(View.GONE);
                context.barra_select.setVisibility(View.GONE);
                context.toggle.setDrawerIndicatorEnabled(true);
            }
        });
        TextView btn_cancelar=dialog.findViewById(R.id.cancelar);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < getStickers().size(); i++) {
                    if(getStickers().get(i).isSelected()){
                        getStickers().get(i).setSeleccionado(false);
                    }
                }
                setEstadoselect(false);
                context.barra_select.setVisibility(View.GONE);
                context.fabCreatePack.setVisibility(View.GONE);
                context.toggle.setDrawerIndicatorEnabled(true);
                pintar(NEW);
                dialog.dismiss();
            }
        });
        TextView btn_aceptar=dialog.findViewById(R.id.aceptar);
        EditText editText_nombre=dialog.findViewById(R.id.pack_name);
        EditText editText_autor=dialog.findViewById(R.id.pack_creator);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name shows an error on the field and keeps the form open. The second
                // check then skips creation.
                if (TextUtils.isEmpty(editText_nombre.getText())) {
                    editText_nombre.setError(context.getString(R.string.campos));
                }
                if (!TextUtils.isEmpty(editText_nombre.getText())) {
                    if(TextUtils.isEmpty(editText_autor.getText())) {
                        // The name is passed as both name and identifier. An empty author falls
                        // back to the labal_dradanor string.
                        createNewStickerPackAndOpenIt(editText_nombre.getText().toString(), editText_nombre.getText().toString(), context.getString(R.string.labal_dradanor), Uri.parse("android.resource://"+context.getPackageName()+"/"+R.drawable.tray_default));
                    }else{
                        // A non-empty author is used as given; both branches use the default tray
                        // drawable as the pack image.
                        createNewStickerPackAndOpenIt(editText_nombre.getText().toString(), editText_nombre.getText().toString(), editText_autor.getText().toString(), Uri.parse("android.resource://"+context.getPackageName()+"/"+R.drawable.tray_default));
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * Builds a pack from the currently selected stickers, registers it with StickerBook and opens
     * its detail screen.
     */
    private void createNewStickerPackAndOpenIt(final String stickerPackName, String identifier, String publisherName, final Uri imagen) {
        // A random UUID becomes the pack's first constructor value and is the "sticker_pack" extra
        // the detail screen receives.
        String idaux = UUID.randomUUID().toString();
        List<Sticker> stickerList = new ArrayList<>();
        // Collects selected stickers in shared-list order and clears each flag as it goes.
        for(int i=0;i<getStickers().size();i++){
            if(getStickers().get(i).isSelected()==true){
                stickerList.add(getStickers().get(i));
                getStickers().get(i).setSeleccionado(false);
            }
        }
        setEstadoselect(false);
        context.barra_select.setVisibility(View.GONE);
        context.fabCreatePack.setVisibility(View.GONE);
        // Rebuilds the pager on the user's packs page before the pack is added to StickerBook.
        pintar(MIS_PACK);
        StickerPack newPack=new StickerPack(idaux, identifier, stickerPackName, publisherName, imagen, "", "", "", "", context, stickerList);
        StickerBook.addStickerPackExisting(newPack,-1);
        context.fabCreatePack.setVisibility(View.GONE);
        context.toggle.setDrawerIndicatorEnabled(true);
        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", idaux);
        // Tells the detail screen this pack was just made.
        intent.putExtra("isNewlyCreated",true);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }


    /**
     * Rebuilds the pager adapter on every call and turns swiping off. pagina must be one of the
     * page constants, 0 to 5.
     */
    public void pintar(int pagina){
        // Shows an interstitial ad on every redraw, before the drawer and pager are rebuilt.
        MiPublicidad.verInterstitialAd();
        NavigationView navigationView = context.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(context);
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        // Shows the stored user name when it differs from the default label; otherwise shows the
        // default label with the launcher icon.
        if(!DataArchiver.readNombreUsuario(context).equals(context.getString(R.string.labal_dradanor))){
            TextView navUsername = headerView.findViewById(R.id.nombre);
            navUsername.setText(DataArchiver.readNombreUsuario(context));
        }else{
            TextView navUsername = headerView.findViewById(R.id.nombre);
            navUsername.setText(context.getString(R.string.labal_dradanor));
            ImageView imageView=headerView.findViewById(R.id.imageView4);
            imageView.setImageResource(R.mipmap.ic_launcher);
        }

        context.viewPager = context.findViewById(R.id.pager);
        PagerAdapter adapter = new PagerAdapter(context.getSupportFragmentManager());
        context.viewPager.setAdapter(adapter);
        context.viewPager.setPagingEnabled(false);
        // pagina selects the page directly, since the pager is built with swiping turned off.
        context.viewPager.setCurrentItem(pagina);
    }

    /**
     * Opens the detail screen for an existing pack, passing its identifier field as the
     * "sticker_pack" extra.
     */
    public void openPackDetailScreen(StickerPack stickerPack) {
        final Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", stickerPack.identifier);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }





    /**
     * Clears the selection and switches to the NEW page. A background thread then finds
     * the visible StickeListFragment with ORDEN set and FAVORITOS not set.
     */
    public void ayuda(){
        // Clears every selected flag in the shared list before switching page.
        for(int k=0;k<GlobalClass.getStickers().size();k++) {
            if(GlobalClass.getStickers().get(k).isSelected()==true)
                GlobalClass.getStickers().get(k).setSeleccionado(false);
        }
        context.viewPager.setCurrentItem(NEW);
        // The fragment search runs off the main thread; each ayuda call is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                for(Fragment fragment:context.getSupportFragmentManager().getFragments()){
                    if(fragment!=null) {
                        if (fragment.getArguments() != null) {
                            if(fragment.isVisible()) {
                                if (!fragment.getArguments().getBoolean("FAVORITOS")) {
                                    if(fragment.getArguments().getBoolean("ORDEN")) {
                                        if (fragment instanceof StickeListFragment) {
                                            try {
                                                // Waits 200 ms before posting the fragment's ayuda
                                                // call.
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // The call is posted only while context is non-null.
                                            if(context!=null) {
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((StickeListFragment) fragment).ayuda(fragment.getContext());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Opens a fixed web page in a Custom Tab with slide animations and the primary colour on the
     * toolbar.
     */
    public static void juegos(Context context){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setStartAnimations(context, R.anim.abajo_in, R.anim.abajo_out);
        builder.setExitAnimations(context, R.anim.arriba_in, R.anim.arriba_out);
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        // Sets the intent's package to one browser, so the tab opens only in that app.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(context, Uri.parse("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID"));
    }

}
