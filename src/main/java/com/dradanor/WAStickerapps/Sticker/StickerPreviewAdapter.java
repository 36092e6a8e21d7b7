/*
 * Backs a RecyclerView grid of stickers in one of two modes: a pack mode that shows the stickers
 * of one StickerPack with delete buttons, and a catalog mode that shows the global sticker list,
 * or the favorites, ordered by a stored preference, with like buttons, vote counts, share and add
 * actions. In catalog mode, taps and long presses drive a selection shared through GlobalClass:
 * the first long press, or a tap in the preview dialog, enters selection mode and fixes the
 * sticker kind. Later taps toggle stickers, up to 30 of one kind, and clearing the last one leaves
 * the mode. A tap outside selection mode opens a dialog whose ViewPager pages through the same
 * stickerFiltred list, and changes made there reach grid cells through myViewHolders. getFilter
 * rebuilds and narrows stickerFiltred by name on a worker thread and swaps it in on the UI thread.
 */
package com.dradanor.WAStickerapps.Sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.GlobalFun;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;
import com.dradanor.WAStickerapps.Utils.WrapContentDraweeView;
import com.dradanor.mipublicidad.MiPublicidad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import outlander.showcaseview.ShowcaseViewBuilder;

/**
 * This is the adapter for the RecyclerView to display a grid of stickers.
 */
public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {
    /**
     * Side in pixels of every grid cell; onCreateViewHolder applies it to both the width and the
     * height of the preview, and the tutorial sizes its next button to match.
     */
    private final int cellSize;
    private final LayoutInflater layoutInflater;
    /**
     * Drawable set on each cell in onBindViewHolder before its real image is loaded.
     */
    private final int errorResource;
    /**
     * Set only by the pack-mode constructor; when non-null, getItemCount counts this pack instead
     * of stickerFiltred.
     */
    private StickerPack stickerPack;
    View.OnClickListener clickListener;
    private int cellLimit;
    /**
     * Padding in pixels added on all four sides of each preview image.
     */
    private int cellPadding;
    private Activity context;
    /**
     * Self reference handed to GlobalFun.eliminar_sticker from the delete listener, where a bare
     * this would refer to the listener.
     */
    StickerPreviewAdapter stickerPreviewAdapter;
    /**
     * Stickers that catalog mode binds, in display order; indexes in this list are the adapter
     * positions used by every listener, by the preview dialog and by myViewHolders. getFilter
     * replaces the whole list.
     */
    private List<Sticker> stickerFiltred;
    /**
     * Maps adapter position to the holder last created for it; the keys are view types, which
     * getItemViewType makes equal to positions. The preview dialog's click() uses it to refresh
     * the grid cell of a sticker toggled there.
     */
    private Map<Integer, StickerPreviewViewHolder> myViewHolders = new HashMap<Integer, StickerPreviewViewHolder>();
    /**
     * True for pack mode (second constructor), false for catalog mode; onCreateViewHolder and
     * onBindViewHolder branch on it.
     */
    private boolean mio;
    /**
     * Catalog mode only: when true the list comes from the favorites instead of all stickers, and
     * the "mios" order and view preferences are read.
     */
    private Boolean favoritos=false;
    /**
     * Catalog mode, non-favorites only: true picks the "new" order and view preferences, false the
     * "top" ones.
     */
    private Boolean orden=false;

    /**
     * Catalog-mode constructor: builds stickerFiltred as a fresh ArrayList of either the favorites
     * or the whole global list, then passes it with the stored order for that tab to
     * GlobalClass.getStickersOrden, whose result is not kept, so any ordering has to happen on the
     * list passed in. getFilter repeats the same selection, so the two must change together. No
     * stickerPack is set, so getItemCount counts stickerFiltred.
     */
    public StickerPreviewAdapter(@NonNull LayoutInflater layoutInflater,
                                 @DrawableRes int errorResource,
                                 int cellSize,
                                 int cellPadding,
                                  Activity context,Boolean favoritos,Boolean orden) {
        stickerFiltred=new ArrayList<>();
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.layoutInflater=layoutInflater;
        this.errorResource=errorResource;
        this.context = context;
        mio=false;
        this.favoritos=favoritos;
        this.orden=orden;
        if(favoritos){
            stickerFiltred=new ArrayList<>(GlobalClass.getNumbersfavoritos(context));
            GlobalClass.getStickersOrden(stickerFiltred,DataArchiver.readOrden_stickers_mios(context));

        }else{

            stickerFiltred= new ArrayList<>(GlobalClass.getStickers());

            // orden picks between the "new" and "top" stored orders; the same flag later picks the
            // view preference in onBindViewHolder.
            if (orden==true){
                GlobalClass.getStickersOrden(stickerFiltred,DataArchiver.readOrden_stickers_new(context));
            }else{
                GlobalClass.getStickersOrden(stickerFiltred,DataArchiver.readOrden_stickers_top(context));
            }        }
        stickerPreviewAdapter=this;

    }

    /**
     * Returns the position itself as the view type, so each position has its own type and
     * RecyclerView only hands a holder back to the position it was made for. onCreateViewHolder
     * relies on this to key myViewHolders by position. Example: a holder created for position 7 is
     * stored under key 7 and, being of type 7, is only ever rebound to position 7.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Pack-mode constructor: binds the stickers of stickerPack and routes taps on each image to
     * onClickListener, with the position stored as the view tag. stickerFiltred gets the global
     * sticker list as returned, without the new ArrayList the catalog constructor builds, but
     * binding and counting in this mode go through stickerPack.
     */
    public StickerPreviewAdapter(@NonNull LayoutInflater layoutInflater,
                                 @DrawableRes int errorResource,
                                 int cellSize,
                                 int cellPadding,
                                 StickerPack stickerPack,
                                 final View.OnClickListener onClickListener,
                                 Activity context) {
        stickerFiltred=new ArrayList<>();
        mio=true;
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.cellLimit = 0;
        this.layoutInflater=layoutInflater;
        this.errorResource=errorResource;
        this.stickerPack=stickerPack;
        this.clickListener=onClickListener;
        Log.v(StickerPreviewAdapter.class.getSimpleName(),"Se inicia adapter");
        stickerFiltred=GlobalClass.getStickers();
        Log.v(StickerPreviewAdapter.class.getSimpleName(),"CAntidad de stickers: "+stickerFiltred.size());
        stickerPreviewAdapter=this;
        this.context = context;
    }

    public List<Sticker> getStickerFiltred() {
        return stickerFiltred;
    }

    /**
     * Inflates one cell, records it in myViewHolders under its view type, which is its position,
     * replacing any earlier holder for that position, and sets what does not change per bind: the
     * tick starts hidden, pack mode hides the like border, catalog mode hides the delete button
     * and pins the like border to the bottom centre at the cell's width, and the preview becomes a
     * cellSize square with cellPadding on each side.
     */
    @NonNull
    @Override
    public StickerPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final StickerPreviewViewHolder stickerPreviewViewHolder = new StickerPreviewViewHolder(layoutInflater.inflate(R.layout.sticker_image, parent, false));

        if(!myViewHolders.isEmpty()&&myViewHolders.containsKey(viewType)){
            myViewHolders.remove(viewType);
        }
        myViewHolders.put(viewType,stickerPreviewViewHolder);

        stickerPreviewViewHolder.tick.setVisibility(View.GONE);
        if (mio){
            stickerPreviewViewHolder.bordecorazon.setVisibility(View.GONE);
        }else{
            stickerPreviewViewHolder.img_delSticker.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(cellSize,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity= Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            stickerPreviewViewHolder.bordecorazon.setLayoutParams(layoutParams);

        }
        ViewGroup.LayoutParams layoutParams = stickerPreviewViewHolder.stickerPreviewView.getLayoutParams();
        layoutParams.height = cellSize;
        layoutParams.width = cellSize;
        stickerPreviewViewHolder.stickerPreviewView.setLayoutParams(layoutParams);
        stickerPreviewViewHolder.stickerPreviewView.setPadding(cellPadding,cellPadding,cellPadding,cellPadding);
        return stickerPreviewViewHolder;
    }

    /**
     * Shows the like state of stickerFiltred[pos] on star_button and wires its toggling. A like or
     * unlike sends the vote on a new thread, passing 0 for a like and 1 for an unlike, then on the
     * UI thread updates the favorite flag and the stored favorites, moves the local vote count by
     * one, flags the matching global entry, saves the whole global list as JSON and refreshes
     * votos_text when one is given. The grid passes null for votos_text; the preview dialog passes
     * its count view.
     */
    private void corazones(final int pos, final LikeButton star_button,final TextView votos_text) {
        if(AppDataFavoritos.isStickersFavorito(context,stickerFiltred.get(pos).getId())){
            star_button.setLiked(true);
        }else {
            star_button.setLiked(false);
        }



        star_button.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Api.votoSticker(context,0,stickerFiltred.get(pos).getId());
                    }
                }).start();

                stickerFiltred.get(pos).setFavorito(true);
                AppDataFavoritos.setIdsStickersFavoritos(context,stickerFiltred.get(pos).getId());




                // Example: a sticker with 12 votes shows 13 after a like and 12 again after an
                // unlike.
                stickerFiltred.get(pos).setVotos(stickerFiltred.get(pos).getVotos()+1);
                // getpos_id turns the sticker id into its index in the global list, so the global
                // entry gets the same flag before that list is saved.
                GlobalClass.getStickers().get(GlobalClass.getpos_id(stickerFiltred.get(pos).getId())).setFavorito(true);

                DataArchiver.writeStickersJSON(GlobalClass.getStickers(),context);
                if (votos_text!=null){
                    votos_text.setText(""+stickerFiltred.get(pos).getVotos());
                }


                // Rebinds every cell so the grid's hearts and counts reflect the change.
                notifyDataSetChanged();
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Api.votoSticker(context,1,stickerFiltred.get(pos).getId());
                    }
                }).start();


                stickerFiltred.get(pos).setFavorito(false);
                AppDataFavoritos.removeStickerFavoritos(context,stickerFiltred.get(pos).getId());

                stickerFiltred.get(pos).setVotos(stickerFiltred.get(pos).getVotos()-1);
                GlobalClass.getStickers().get(GlobalClass.getpos_id(stickerFiltred.get(pos).getId())).setFavorito(false);

                DataArchiver.writeStickersJSON(GlobalClass.getStickers(),context);

                if (votos_text!=null){
                    votos_text.setText(""+stickerFiltred.get(pos).getVotos());
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds one cell. At position 0 it may first show the one-time tutorial. Pack mode then shows
     * the pack's sticker from its URI or from the service, with a delete button only for the
     * user's own packs; catalog mode shows stickerFiltred[pos] with its like state, a layout
     * chosen by the stored view preference, and handlers for sharing, adding, selection and the
     * preview dialog. Every listener captures pos, so it acts on whatever list entry holds that
     * position when it fires.
     */
    @Override
    public void onBindViewHolder(@NonNull final StickerPreviewViewHolder stickerPreviewViewHolder, final int pos) {



        // First-run tutorial highlighting the first sticker
        if(context!=null && pos==0) {
            // readHelp stays 0 until the tutorial is dismissed: next adds 1 and skip writes -1, so
            // either choice keeps it from showing again.
            if (DataArchiver.readHelp(context) == 0) {

                final ShowcaseViewBuilder showcaseViewBuilder = ShowcaseViewBuilder.init(context);

                Rect windowFrame = new Rect();
                Window window = context.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(windowFrame);
                // The visible frame's top is the status bar height, and the content view's top
                // minus it is the bar above the content. Example: a frame top of 63 and a content
                // top of 210 give a titleBarHeight of 147, which is added to the next button's top
                // margin.
                int statusBarHeight = windowFrame.top;
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                int titleBarHeight= contentViewTop - statusBarHeight;


                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                View view = layoutInflater.inflate(R.layout.skip_layout, null);


                ImageButton next_btn=view.findViewById(R.id.next_btn);



                // The cast requires next_btn's parent in skip_layout to be a RelativeLayout. The
                // button gets the size of a cell and margins taken from the root view's position
                // plus the title bar height, to sit over the highlighted sticker.
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) next_btn.getLayoutParams();

                layoutParams.height=cellSize;
                layoutParams.width=cellSize;
                layoutParams.leftMargin=(int) stickerPreviewViewHolder.stickerPreviewView.getRootView().getX();
                layoutParams.topMargin=(int) (stickerPreviewViewHolder.stickerPreviewView.getRootView().getY()+Math.abs(titleBarHeight));

                next_btn.setLayoutParams(layoutParams);

                showcaseViewBuilder.setTargetView(stickerPreviewViewHolder.stickerPreviewView)
                        .setBackgroundOverlayColor(context.getResources().getColor(R.color.redlayout))
                        .setRingColor(context.getResources().getColor(R.color.greenlayout))
                        .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))
                        .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics()))

                        .addCustomView(view);

                showcaseViewBuilder.show();



                // Next performs the first selection for the user: it records this sticker's kind,
                // toggles it, shows the tick, border, counter and selection bar, advances the help
                // counter and moves on to the create-pack hint. The cast requires the adapter's
                // Activity to be MainActivity.
                showcaseViewBuilder.setClickListenerOnView(R.id.next_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity mainActivity=(MainActivity) context;

                        mainActivity.fabCreatePack.setVisibility(View.VISIBLE);
                        showcaseViewBuilder.hide();
                        GlobalFun.tipoStickerSeleccionado=stickerFiltred.get(pos).getAnimado();
                        stickerFiltred.get(pos).setSeleccionado(!stickerFiltred.get(pos).isSelected());
                        stickerPreviewViewHolder.tick.setVisibility(stickerFiltred.get(pos).isSelected() ? View.VISIBLE : View.INVISIBLE);

                        stickerPreviewViewHolder.stickerPreviewView.setBackgroundResource(stickerFiltred.get(pos).isSelected()?R.drawable.boder2:R.drawable.boder);

                        GlobalClass.setEstadoselect(true);
                        DataArchiver.writeHelp((DataArchiver.readHelp(context) + 1), context);
                        mainActivity.barra_select.setVisibility(View.VISIBLE);


                        mainActivity.texto_seleccionado.setText(GlobalClass.numeroSeleccionados()+"/"+30);
                        new GlobalClass(mainActivity).help_fab();

                        // getCurrentFocus can return null, in which case seleccionado only sets
                        // the shared selection state.
                        seleccionado(mainActivity.getCurrentFocus(),true);

                    }

                });

                showcaseViewBuilder.setClickListenerOnView(R.id.skip_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showcaseViewBuilder.hide();
                        DataArchiver.writeHelp(-1, context);

                    }
                });


            }}


        // Pack mode: the sticker comes from stickerPack, not stickerFiltred, and the position is
        // stored as the tag so clickListener can tell which cell was tapped.
        if(mio){
            Log.v(StickerPreviewAdapter.class.getSimpleName(),"stickerFiltred pos:"+pos+" - Mio");
            final Sticker thisSticker = stickerPack.getSticker(pos);
            final Context thisContext = stickerPreviewViewHolder.stickerPreviewView.getContext();
            stickerPreviewViewHolder.stickerPreviewView.setImageResource(errorResource);
            stickerPreviewViewHolder.stickerPreviewView.setTag(pos);
            stickerPreviewViewHolder.stickerPreviewView.setOnClickListener(clickListener);

            // A sticker with an empty image file name is shown as the add icon with no delete
            // button; otherwise a local URI is shown directly and a missing one is loaded from the
            // service's stickers path, bypassing Glide's memory cache.
            if (!TextUtils.isEmpty(thisSticker.getImageFileName())) {
                if (thisSticker.getUri() != null) {
                    stickerPreviewViewHolder.stickerPreviewView.setImageURI(thisSticker.getUri());
                } else {
                    Glide
                            .with(stickerPreviewViewHolder.stickerPreviewView.getContext())
                            .load(ApiClient.getUrlService()+"stickers/" +thisSticker.getImageFileName())
                            .placeholder(R.drawable.sticker_error)
                            .error(R.drawable.sticker_error)
                            .skipMemoryCache(true)
                            .into(stickerPreviewViewHolder.stickerPreviewView);
                }

                // Delete is offered only for packs that are neither the default pack nor marked as
                // not the user's own.
                if(stickerPack.isDefaultPack()||!stickerPack.getMia()){
                    stickerPreviewViewHolder.img_delSticker.setVisibility(View.GONE);
                }else{
                    stickerPreviewViewHolder.img_delSticker.setVisibility(View.VISIBLE);
                }

            } else {
                stickerPreviewViewHolder.stickerPreviewView.setImageResource(R.drawable.add_icon);
                stickerPreviewViewHolder.img_delSticker.setVisibility(View.GONE);

            }
            stickerPreviewViewHolder.img_delSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalFun.eliminar_sticker(thisContext, thisSticker, pos, null, stickerPack, context, stickerPreviewAdapter,layoutInflater);
                }
            });
        }
        else{
            // Catalog mode: the grid's like button gets null for the count view; for preferences 1
            // and 2 the cell's count is rewritten from the list on the rebind that
            // notifyDataSetChanged triggers.
            corazones(pos,stickerPreviewViewHolder.star_button,null);

            stickerPreviewViewHolder.stickerPreviewView.setImageResource(errorResource);


            if (stickerFiltred.get(pos).getUri()!=null) {
                stickerPreviewViewHolder.stickerPreviewView.setImageURI(stickerFiltred.get(pos).getUri());
            } else {
                Glide
                        .with(stickerPreviewViewHolder.stickerPreviewView.getContext())
                        .load(ApiClient.getUrlService() + "stickers/" + stickerFiltred.get(pos).getImageFileName())
                        .placeholder(R.drawable.sticker_error)
                        .error(R.drawable.sticker_error)
                        .skipMemoryCache(true)
                        .into(stickerPreviewViewHolder.stickerPreviewView);
            }

            stickerPreviewViewHolder.tick.setVisibility(stickerFiltred.get(pos).isSelected() ? View.VISIBLE : View.INVISIBLE);


            // The view preference for the current tab picks what each cell shows: 1 the raw vote
            // count, 2 the text from getVotos_string, 4 hides the add button and the count, 5
            // hides botonos; any other value leaves the inflated layout as it is.
            int layout=0;
            if (favoritos) {
                layout=DataArchiver.readVistaStickers_mios(context);
            }else if(orden==true){
             layout=DataArchiver.readVistaStickers_new(context);
            }else{
             layout=DataArchiver.readVistaStickers_top(context);
            }

            switch (layout) {
                case 1:
                    stickerPreviewViewHolder.fav_count.setText(""+stickerFiltred.get(pos).getVotos());
                    break;
                case 2:
                    stickerPreviewViewHolder.fav_count.setText(stickerFiltred.get(pos).getVotos_string());
                    break;
                case 4:
                    stickerPreviewViewHolder.ivAnadir.setVisibility(View.GONE);
                    stickerPreviewViewHolder.fav_count.setVisibility(View.GONE);

                    break;
                case 5:stickerPreviewViewHolder.botonos.setVisibility(View.GONE);
            }


            // Stickers whose getAnimado() is 0 never show the add button; the preview dialog
            // applies the same rule to its add and select controls.
            if(stickerFiltred.get(pos).getAnimado()==0){
                stickerPreviewViewHolder.ivAnadir.setVisibility(View.GONE);
            }


            // With no local URI, share passes the file name prefixed with stickers___ and true as
            // the last flag; with a URI it passes the URI string and false. The preview dialog
            // shares the same way.
            stickerPreviewViewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stickerFiltred.get(pos).getUri()==null) {
                        String uri="stickers___"+stickerFiltred.get(pos).getImageFileName();

                        GlobalClass.compartir(context,uri,false,true);
                    }else{
                        GlobalClass.compartir(context,stickerFiltred.get(pos).getUri().toString(),false,false);

                    }
                }
            });


            // Adding marks this sticker as selected, then has GlobalClass start pack creation; the
            // cast requires the adapter's Activity to be MainActivity.
            stickerPreviewViewHolder.ivAnadir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stickerFiltred.get(pos).setSeleccionado(true);

                    new GlobalClass((MainActivity)context).createPack();
                }
            });

            // The border follows the selected flag, boder2 when selected and boder when not,
            // matching the tick set above.
            stickerPreviewViewHolder.stickerPreviewView.setBackgroundResource(stickerFiltred.get(pos).isSelected()?R.drawable.boder2:R.drawable.boder);

            // A long press with nothing selected starts selection mode with this sticker and fixes
            // GlobalFun.tipoStickerSeleccionado to its kind; with a selection already under way it
            // opens the preview dialog instead. Both paths first request an interstitial ad.
            // Returning true consumes the event, so the click listener does not also fire.
            stickerPreviewViewHolder.stickerPreviewView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(GlobalClass.numeroSeleccionados()==0){
                        GlobalFun.tipoStickerSeleccionado=stickerFiltred.get(pos).getAnimado();
                        MiPublicidad.verInterstitialAd();
                        ((MainActivity)context).fabCreatePack.setVisibility(View.VISIBLE);
                        stickerFiltred.get(pos).setSeleccionado(!stickerFiltred.get(pos).isSelected());
                        stickerPreviewViewHolder.tick.setVisibility(stickerFiltred.get(pos).isSelected() ? View.VISIBLE : View.INVISIBLE);//seleccionado
                        stickerPreviewViewHolder.stickerPreviewView.setBackgroundResource(stickerFiltred.get(pos).isSelected()?R.drawable.boder2:R.drawable.boder);
                        seleccionado(view,true);
                    }else{
                        MiPublicidad.verInterstitialAd();
                        dialogoImagen(pos);
                    }
                    return true;
                }
            });


            // A tap outside selection mode opens the preview dialog. In selection mode it refuses
            // a sticker of another kind than the one fixed when selection started, refuses a 31st
            // sticker, and otherwise toggles this one; if that leaves nothing selected, selection
            // mode ends. Example: with 30 selected, tapping an unselected sticker shows
            // max_stickers, while tapping a selected one drops the count to 29.
            stickerPreviewViewHolder.stickerPreviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    if(GlobalClass.getEstadoselect()==false){
                        MiPublicidad.verInterstitialAd();
                        dialogoImagen(pos);

                    }else{
                        MiPublicidad.verInterstitialAd();

                        if(stickerFiltred.get(pos).getAnimado()!=GlobalFun.tipoStickerSeleccionado){

                            GlobalClass.dialogoUnico(context,context.getString(R.string.pack_mixto));
                        }else{

                            if(GlobalClass.numeroSeleccionados()>=30 &&stickerFiltred.get(pos).isSelected()==false ){
                                GlobalClass.dialogoUnico(context,context.getString(R.string.max_stickers));
                            }
                            else {
                                stickerFiltred.get(pos).setSeleccionado(!stickerFiltred.get(pos).isSelected());
                                stickerPreviewViewHolder.tick.setVisibility(stickerFiltred.get(pos).isSelected() ? View.VISIBLE : View.INVISIBLE);//seleccionado
                                stickerPreviewViewHolder.stickerPreviewView.setBackgroundResource(stickerFiltred.get(pos).isSelected()?R.drawable.boder2:R.drawable.boder);

                                if(GlobalClass.numeroSeleccionados()==0){deseleccionar(view);}
                                else {seleccionado(view,false);}
                            }
                        }
                    }
                }
            });

        }

    }


    /**
     * Pages of the preview dialog, one per entry of stickerFiltred. Each page shows the sticker,
     * loaded at 450 by 450 when it comes from the service, with its vote count, share, add and
     * select controls and its own like button; toggling selection on a page goes through click(),
     * which also updates the dialog frame and the matching grid cell.
     */
    private class ImagePagerAdapter extends PagerAdapter {


        /**
         * Shadows the adapter's own context; dialogoImagen passes in the same Activity.
         */
        private Activity context;

        /**
         * The dialog hosting the pager; the add action dismisses it, and click() restyles its
         * fondo_dialogo frame.
         */
        private Dialog dialog;
        public ImagePagerAdapter(Activity context, Dialog dialog) {
            this.context = context;
            this.dialog=dialog;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final View view =LayoutInflater.from(context).inflate(R.layout.dialogo_trasparente_imagen,null);

            WrapContentDraweeView imageView = view.findViewById(R.id.sticker_preview);
            ImageView selec = view.findViewById(R.id.selec);

            if(stickerFiltred.get(position).getAnimado()==0){
                view.findViewById(R.id.ivAnadir).setVisibility(View.GONE);
                selec.setVisibility(View.GONE);
            }
            view.findViewById(R.id.ivAnadir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stickerFiltred.get(position).setSeleccionado(true);
                    new GlobalClass((MainActivity) context).createPack();
                    dialog.dismiss();

                }
            });

            // favCount gets the vote number once here and is then kept current by corazones, which
            // receives it below.
            TextView favCount =view.findViewById(R.id.fav_count);
            favCount.setText(""+stickerFiltred.get(position).getVotos());




            view.findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stickerFiltred.get(position).getUri()==null) {
                        String uri="stickers___"+stickerFiltred.get(position).getImageFileName();

                        GlobalClass.compartir(context,uri,false,true);
                    }else{
                        GlobalClass.compartir(context,stickerFiltred.get(position).getUri().toString(),false,false);

                    }
                }
            });

            if(stickerFiltred.get(position).isSelected()){
                selec.setImageResource(R.drawable.ic_all_stickers);
            }else{
                selec.setImageResource(R.drawable.ic_appintro_done_white2);
            }

            Log.v(StickerPreviewAdapter.class.getSimpleName(),"stickerFiltred pos:"+position+" - ImagePagerAdapter");
            if (stickerFiltred.get(position).getUri()!=null) {
                imageView.setImageURI(stickerFiltred.get(position).getUri());
            } else {
                Glide
                        .with(imageView.getContext())
                        .load(ApiClient.getUrlService()+"stickers/" +stickerFiltred.get(position).getImageFileName())
                        .placeholder(R.drawable.sticker_error)
                        .apply(new RequestOptions().override(450,450))
                        .error(R.drawable.sticker_error)
                        .skipMemoryCache(true)
                        .into(imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    click(view,position,selec);

                }
            });
            selec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    click(view,position,selec);

                }
            });

            // The page is added to the container before corazones wires its like button;
            // isViewFromObject expects the returned object to be this same view.
            container.addView(view);
            corazones(position,view.findViewById(R.id.star_button), favCount);

            return view;
        }

        /**
         * Handles a tap on a page's image or select control with the grid's tap rules: the kind
         * must match and at most 30 may be selected, otherwise the sticker is toggled. After a
         * toggle it updates the grid cell for the same position when myViewHolders holds one, then
         * either updates the counter or leaves selection mode, and swaps the select icon. The
         * dialog frame is restyled from the flag in every case, a refused tap included.
         */
        private void click(View view,int position,ImageView selec) {
            MiPublicidad.verInterstitialAd();
            // Entering selection mode here happens before the toggle, when the count is still 0,
            // and records the sticker's kind as a long press in the grid does.
            if (GlobalClass.numeroSeleccionados() == 0) {
                seleccionado(view, true);
                GlobalFun.tipoStickerSeleccionado = stickerFiltred.get(position).getAnimado();
            }

            if (stickerFiltred.get(position).getAnimado() != GlobalFun.tipoStickerSeleccionado) {
                GlobalClass.dialogoUnico(context, context.getString(R.string.pack_mixto));
            } else if (GlobalClass.numeroSeleccionados() >= 30 && stickerFiltred.get(position).isSelected() == false) {
                GlobalClass.dialogoUnico(context,context.getString(R.string.max_stickers));
            } else {
                stickerFiltred.get(position).setSeleccionado(!stickerFiltred.get(position).isSelected());
                // A position never bound in the grid has no holder; its cell picks up the flag
                // when it is first bound.
                StickerPreviewViewHolder stickerPreviewViewHolder=myViewHolders.get(position);
                if(stickerPreviewViewHolder!=null){
                    stickerPreviewViewHolder.tick.setVisibility(stickerFiltred.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE);//seleccionado
                    stickerPreviewViewHolder.stickerPreviewView.setBackgroundResource(stickerFiltred.get(position).isSelected()?R.drawable.boder2:R.drawable.boder);
                }

                if (GlobalClass.numeroSeleccionados() == 0) {deseleccionar(view);}
                else {seleccionado(view,false);}

                if(stickerFiltred.get(position).isSelected()){
                    selec.setImageResource(R.drawable.ic_all_stickers);
                }else{
                    selec.setImageResource(R.drawable.ic_appintro_done_white2);
                }
            }
            dialog.findViewById(R.id.fondo_dialogo).setBackgroundResource(stickerFiltred.get(position).isSelected()?R.drawable.border_pack2:R.drawable.border_pack1);

        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {

            return stickerFiltred.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }


    }

    /**
     * Opens the preview at position: a dialog without a title holding a ViewPager over
     * stickerFiltred, with arrows to step between pages. Its window is 90% of the visible width,
     * and its height is scaled from the image height, which is 512 unless a local URI yields a
     * bitmap.
     */
    private void dialogoImagen(final int position){
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.boder);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dilog_listaimagenes);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();

        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        Rect rectgle = new Rect();
        Window window = context.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        try {
            if (stickerFiltred.get(position) != null) {
                float altoImagen = 512;

                if (stickerFiltred.get(position).getUri()!=null) {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), stickerFiltred.get(position).getUri());

                    if (bmp != null) altoImagen = bmp.getHeight();
                }
                // ratio compares the visible height with the image height. Example with a frame
                // 1920 high: an image of 512 gives 3.75, over 1.9, so ratio becomes 512 × 1.3 /
                // 1920 and the height 665; with a frame 800 high, 512 gives 1.56, so the height
                // becomes 512; an image 1000 high in that frame gives 0.8, which is kept, so the
                // height is 640.
                float ratio = rectgle.height() / (float) altoImagen;
                if (ratio > 1.9) {
                    ratio = (altoImagen * 1.3f) / rectgle.height();
                } else if (ratio > 1) {
                    ratio = altoImagen / rectgle.height();
                }

                layoutParams.width = (int) (rectgle.width() * 0.90f);
                layoutParams.height = (int) (rectgle.height() * ratio);
            }

        } catch (IOException e) {
            // If the bitmap cannot be read, width and height stay as copied from the dialog's own
            // attributes.
            e.printStackTrace();
        }

        ViewPager viewPager = dialog.findViewById(R.id.image_slider);
        viewPager.setAdapter(new ImagePagerAdapter(context,dialog));
        // The pager opens on the tapped sticker, and the arrows are then hidden at either end of
        // the list.
        viewPager.setCurrentItem(position);
        ImageView flecha_anterior=dialog.findViewById(R.id.flecha_anterior);
        ImageView flecha_sigiente=dialog.findViewById(R.id.flecha_sigiente);



        dialog.findViewById(R.id.fondo_dialogo).setBackgroundResource(stickerFiltred.get(position).isSelected()?R.drawable.border_pack2:R.drawable.border_pack1);
        dialog.show();
        // Replaces the window's attributes, once the dialog is showing, with the copy taken above
        // plus the computed width and height.
        dialog.getWindow().setAttributes(layoutParams);

        if(viewPager.getCurrentItem()==0){flecha_anterior.setVisibility(View.INVISIBLE);}
        if((stickerFiltred.size()-1)==viewPager.getCurrentItem()){flecha_sigiente.setVisibility(View.INVISIBLE);}

        flecha_anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
            }
        });

        flecha_sigiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page change restyles the frame from the new sticker's selected flag and
                // shows only the arrows that lead to an existing page.
                dialog.findViewById(R.id.fondo_dialogo).setBackgroundResource(stickerFiltred.get(i).isSelected()?R.drawable.border_pack2:R.drawable.border_pack1);
                if(i>0 && i < stickerFiltred.size()-1) {
                    flecha_anterior.setVisibility(View.VISIBLE);
                    flecha_sigiente.setVisibility(View.VISIBLE);
                }else if(i==0) {
                    flecha_anterior.setVisibility(View.INVISIBLE);
                    flecha_sigiente.setVisibility(View.VISIBLE);
                }else if(i==stickerFiltred.size()-1) {
                    flecha_sigiente.setVisibility(View.INVISIBLE);
                    flecha_anterior.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    /**
     * Leaves selection mode: hides the create-pack button, restores the drawer indicator, clears
     * the shared select state and the selected flag of every sticker in the global list, hides the
     * selection bar and rebinds all cells so ticks and borders disappear. The casts require
     * MainActivity contexts.
     */
    private void deseleccionar(View view){
        ((MainActivity) context).fabCreatePack.setVisibility(View.INVISIBLE);
        ((MainActivity) context).toggle.setDrawerIndicatorEnabled(true);
        GlobalClass.setEstadoselect(false);
        List<Sticker> eliminar=new ArrayList<Sticker>();
        for (int i=0;i<GlobalClass.getStickers().size();i++){
            if (GlobalClass.getStickers().get(i).isSelected()){
                eliminar.add(GlobalClass.getStickers().get(i));
                GlobalClass.getStickers().get(i).setSeleccionado(false);
            }
        }

        if(view!=null){
            ((MainActivity) view.getContext()).barra_select.setVisibility(View.GONE);
        }
        notifyDataSetChanged();

    }

    /**
     * Marks selection mode active and, when the view belongs to a MainActivity, updates the
     * counter shown as n/30. With estado true it also enters the mode on screen: it shows the
     * create-pack button and the selection bar, hides the drawer indicator and makes the toolbar
     * navigation button call deseleccionar. Example: after the first long press in the grid the
     * text reads 1/30.
     */
    private void seleccionado(View view,boolean estado){
        GlobalClass.setEstadoselect(true);
        if(view!=null) {
            if (view.getContext() instanceof MainActivity) {
                ((MainActivity) view.getContext()).texto_seleccionado.setText(GlobalClass.numeroSeleccionados() + "/" + 30);

                if (estado) {
                    ((MainActivity) view.getContext()).fabCreatePack.setVisibility(View.VISIBLE);
                    ((MainActivity) view.getContext()).barra_select.setVisibility(View.VISIBLE);
                    ((MainActivity) view.getContext()).toggle.setDrawerIndicatorEnabled(false);

                    ((MainActivity) view.getContext()).toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            deseleccionar(view);
                        }
                    });

                }

            }
        }
    }

    /**
     * Returns a new Filter on each call. performFiltering rebuilds the tab's full ordered list the
     * same way the catalog constructor does and keeps the stickers whose name contains the query,
     * ignoring case; stickers without a name are dropped, and an empty query keeps every named
     * sticker.
     */
    public Filter getFilter() {
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A list of its own: the UI thread reads the field, which only publishResults sets.
                List<Sticker> stickerFiltred;

                String charString = charSequence.toString();

                if (favoritos) {
                    stickerFiltred = new ArrayList<>(GlobalClass.getNumbersfavoritos(context));
                    GlobalClass.getStickersOrden(stickerFiltred, DataArchiver.readOrden_stickers_mios(context));

                }else{

                    stickerFiltred = new ArrayList<>(GlobalClass.getStickers());

                    if (orden==true){
                        GlobalClass.getStickersOrden(stickerFiltred,DataArchiver.readOrden_stickers_new(context));
                    }else{
                        GlobalClass.getStickersOrden(stickerFiltred,DataArchiver.readOrden_stickers_top(context));
                    }            }

                    ArrayList<Sticker> stickerEncontrado = new ArrayList<>();

                    for (Sticker sticker : stickerFiltred) {
                        // Both sides are lower-cased with the default locale; example: the query
                        // "Cat" matches the name "Happy cat".
                        if (charString != null && sticker.getName()!=null && sticker.getName().toLowerCase().contains(charString.toLowerCase())) {
                            stickerEncontrado.add(sticker);
                        }
                    }
                stickerFiltred = stickerEncontrado;

                FilterResults filterResults = new FilterResults();
                filterResults.values = stickerFiltred;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, so the list swap and the grid rebind happen together.
                stickerFiltred = (ArrayList<Sticker>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Pack mode counts the pack's stickers, catalog mode the current filtered list, and with
     * neither set the grid is empty.
     */
    @Override
    public int getItemCount() {
        if (stickerPack != null) {
            return stickerPack.getStickers().size();
        }

        else if (stickerFiltred != null) {
            return stickerFiltred.size();
        }

        return 0;
    }
}
