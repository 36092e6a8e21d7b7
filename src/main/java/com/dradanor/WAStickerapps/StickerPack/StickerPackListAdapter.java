/*
 * Shows sticker packs in a RecyclerView, either as a main list with an add button per pack or as a
 * dialog list without one. The constructor used decides the mode: when an add listener is passed,
 * getItemCount adds one extra position and getItemViewType marks that last position as a promo
 * row. onCreateViewHolder picks a row layout from the mode, the mio flag and the DataArchiver view
 * preferences. onBindViewHolder fills each row from stickerPacksFiltred, and the Filter swaps that
 * list on the UI thread after matching pack names against stickerPacks.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Utils.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of sticker packs where each row contains a few stickers from that pack and a button to add
 * the pack to WhatsApp.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The two view types tell pack rows apart from the single trailing promo row, which only
     * exists when an add listener is set.
     */
    private static final int PACK_ROW_VIEW_TYPE = 1;
    private static final int AD_ROW_VIEW_TYPE = 2;
    /**
     * This is null when the dialog constructor is used, and that null is what switches the adapter
     * into dialog mode: no trailing row, the dialog row layout, and the selection-limit marking in
     * onBindViewHolder.
     */
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    @NonNull
    private final OnContainerLayoutClickedListener onContainerLayoutClickedListener;
    /**
     * stickerPacks is the full source list, while stickerPacksFiltred is the list that rows are
     * bound from. Both start as the same list object, and only the filter replaces
     * stickerPacksFiltred.
     */
    private  List<StickerPack> stickerPacks;
    private  List<StickerPack> stickerPacksFiltred;

    /**
     * This is the number of preview stickers per row and also the base of the spacing division.
     * onBindViewHolder resets it to 5 when it is 1 or less, so the division by (n - 1) never
     * divides by zero.
     */
    private int maxNumberOfStickersInARow = 5;

    private Activity activity;
    /**
     * When mio is true, pack rows follow the readVistaPack_mios layout preference and hide both
     * download views. It stays false when the dialog constructor is used.
     */
    private Boolean mio =false;

    /**
     * This is the list-mode constructor: a non-null add listener enables the trailing promo row
     * and the add buttons.
     */
    public StickerPackListAdapter(@NonNull List<StickerPack> stickerPacks,
                                  OnAddButtonClickedListener onAddButtonClickedListener,
                                  OnContainerLayoutClickedListener onContainerLayoutClicked,
                                  Boolean mis_stickers,
                                  Activity activity) {
        this.stickerPacks = stickerPacks;
        this.stickerPacksFiltred = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.onContainerLayoutClickedListener = onContainerLayoutClicked;
        this.mio = mis_stickers;
        this.activity = activity;
    }

    /**
     * This is the dialog-mode constructor: with no add listener there is no extra row, every pack
     * row uses the dialog layout, and mio keeps its false default.
     */
    public StickerPackListAdapter(@NonNull List<StickerPack> stickerPacks,
                                  OnContainerLayoutClickedListener onContainerLayoutClicked,
                                  Activity activity) {
        this.stickerPacks = stickerPacks;
        this.stickerPacksFiltred = stickerPacks;
        this.onAddButtonClickedListener = null;
        this.onContainerLayoutClickedListener = onContainerLayoutClicked;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // With an add listener, getItemCount reports one more than the filtered list, so the last
        // position is the promo row. For example, with four packs positions 0 to 3 are packs and
        // position 4 is the promo row.
        if (onAddButtonClickedListener != null && position == getItemCount() - 1) {
            return AD_ROW_VIEW_TYPE;
        }

        return PACK_ROW_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        StickerPackListItemViewHolder viewHolder = null;

        View view ;

        switch (viewType) {
            case AD_ROW_VIEW_TYPE:

                // The promo row follows the same readVistaPack_otros preference as non-mio pack
                // rows, so its layout matches theirs.
                if (DataArchiver.readVistaPack_otros(context)) {
                    view = layoutInflater.inflate(R.layout.mas_packs_fino, parent, false);
                } else {
                    view = layoutInflater.inflate(R.layout.mas_packs_grueso, parent, false);
                }

                viewHolder = new StickerPackListItemViewHolder(view);
                break;

            case PACK_ROW_VIEW_TYPE:

                // In dialog mode every pack row uses the dialog layout and ignores both view
                // preferences.
                if ( onAddButtonClickedListener == null ){
                    view =  layoutInflater.inflate(R.layout.sticker_packs_list_item_dialog, parent, false);
                    viewHolder = new StickerPackListItemViewHolder(view);
                }else {

                    if (mio) {
                        if (DataArchiver.readVistaPack_mios(context)) {
                            view = layoutInflater.inflate(R.layout.sticker_packs_list_item_fina, parent, false);
                        } else {
                            view = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
                        }
                    } else {
                        if (DataArchiver.readVistaPack_otros(context)) {
                            view = layoutInflater.inflate(R.layout.sticker_packs_list_item_fina, parent, false);
                        } else {
                            view = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
                        }
                    }

                    viewHolder = new StickerPackListItemViewHolder(view);
                }

        }
        // viewHolder stays null only for a view type that getItemViewType never returns.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case AD_ROW_VIEW_TYPE:
                StickerPackListItemViewHolder viewHolderAdd = (StickerPackListItemViewHolder) holder;

                // The promo row reuses the pack row holder and fills its publisher and title views
                // with fixed strings.
                viewHolderAdd.publisherView.setText( R.string.ads );
                viewHolderAdd.titleView.setText( R.string.mas_pack);


                viewHolderAdd.global.setOnClickListener( v -> {

                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.wastickerapps.stickers_emojis_animados");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no activity can handle the view intent, the exception is logged and the
                    // click does nothing. The transition is applied only after a successful start.
                    try {
                        viewHolderAdd.titleView.getContext().startActivity(intent);
                        this.activity.overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } );

                break;

            case PACK_ROW_VIEW_TYPE:

                final StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) holder;
                // A pack row's position is always below stickerPacksFiltred.size(), because the
                // trailing row, when present, takes the last position.
                final StickerPack pack = stickerPacksFiltred.get(position);

                if (mio) {
                    viewHolder.numero_descargas.setVisibility(View.GONE);
                    viewHolder.titledescargas.setVisibility(View.GONE);

                }

                viewHolder.publisherView.setText("by "+pack.publisher);
                viewHolder.titleView.setText(pack.name);
                if(viewHolder.titledescargas != null) {
                    viewHolder.titledescargas.setText(pack.descargas);
                }

                viewHolder.container.setOnClickListener(v -> onContainerLayoutClickedListener.onContainerLayoutClicked(pack));

                // Rows are recycled, so preview images left over from a previously bound pack are
                // removed before new ones are added.
                if (viewHolder.imageRowView != null) {
                    viewHolder.imageRowView.removeAllViews();
                }

                if (viewHolder != null && pack != null  ) {

                    // The local tray URI is preferred. When it is missing or empty, the icon is
                    // loaded from the service's upload/category path, with sticker_error shown
                    // while loading and on failure.
                    if(pack.getTrayImageUri() != null && !pack.trayImageUri.isEmpty() && viewHolder.bigcateicon != null ) {

                        viewHolder.bigcateicon.setImageURI(pack.getTrayImageUri());

                    }else if (viewHolder.bigcateicon != null ){

                        Glide.with(viewHolder.bigcateicon.getContext())
                                .load( ApiClient.getUrlService()  + "upload/category/"+ pack.tray_image_file)
                                .placeholder(R.drawable.sticker_error)
                                .error(R.drawable.sticker_error)
                                .skipMemoryCache(true)
                                .into(viewHolder.bigcateicon);

                    }
                }

                final List<Sticker> stickers = pack.getActualStickers();

                // At most maxNumberOfStickersInARow previews are added. A pack with 3 stickers
                // gets 3 views, and a pack with 12 gets 5.
                for (int i = 0, stickersSize = Math.min(maxNumberOfStickersInARow, stickers.size()); i < stickersSize; i++) {
                    // The view is inflated against imageRowView without being attached, so it gets
                    // LinearLayout params whose margins can be adjusted below.
                    final WrapContentDraweeView stickerView = (WrapContentDraweeView) LayoutInflater.from(viewHolder.titleView.getContext()).inflate(R.layout.sticker_pack_list_item_image, viewHolder.imageRowView, false);

                    // A sticker with a local URI is shown from that file. Otherwise the image is
                    // downloaded from the service's stickers path by file name, skipping Glide's
                    // memory cache.
                    if(stickers.get(i).getUri() != null ){
                        stickerView.setImageURI(stickers.get(i).getUri());
                    }else {

                        Glide.with(stickerView.getContext())
                                .load( ApiClient.getUrlService()  + "stickers/"+ stickers.get(i).getImageFileName())
                                .placeholder(R.drawable.sticker_error)
                                .error(R.drawable.sticker_error)
                                .skipMemoryCache(true)
                                .into(stickerView);

                    }




                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stickerView.getLayoutParams();
                    if (viewHolder.imageRowView != null) {

                        // Resetting to 5 here keeps the (maxNumberOfStickersInARow - 1) divisor
                        // positive.
                        if ( maxNumberOfStickersInARow <= 1) maxNumberOfStickersInARow = 5;
                        // Spread the preview images evenly across the row width
                        final int extraPadding = (viewHolder.imageRowView.getMeasuredWidth() - (maxNumberOfStickersInARow
                                * viewHolder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)))
                                / (maxNumberOfStickersInARow - 1)
                                - layoutParams.leftMargin - layoutParams.rightMargin;
                        // For example, with a row 1000 px wide, a preview size of 100 px, five per
                        // row and zero margins: (1000 - 500) / 4 = 125 px is added to the right
                        // margin of every view except the last. Before the row is measured its
                        // width is 0, so the result is negative and no padding is added.
                        if (i != stickersSize - 1 && extraPadding > 0) {
                            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + extraPadding, layoutParams.bottomMargin);
                            stickerView.setLayoutParams(layoutParams);
                        }
                        viewHolder.imageRowView.addView(stickerView);
                    }

                }



                // The click listener is set before setAddButtonAppearance because, for whitelisted
                // packs, that method clears it again and makes the button unclickable.
                if(viewHolder.addButton != null ) {
                    viewHolder.addButton.setOnClickListener(v -> onAddButtonClickedListener.onAddButtonClicked(pack));
                    setAddButtonAppearance(viewHolder.addButton, pack, viewHolder.paquete, viewHolder.titleView.getContext());
                }
                if(onAddButtonClickedListener == null ) {
                    // Dialog mode only: a pack is marked with the red border and a visible xroja
                    // when its sticker count would push GlobalClass.numeroSeleccionados() above
                    // 30. For example, 25 + 8 = 33 is marked, while 25 + 5 = 30 is not.
                    if(GlobalClass.numeroSeleccionados() + pack.getnumero_stickers() > 30){
                        viewHolder.container.setBackground(viewHolder.titleView.getContext().getResources().getDrawable(R.drawable.boder_rojo));
                        if(viewHolder.xroja != null) {
                            viewHolder.xroja.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A recycled row may still carry another pack's mark.
                        viewHolder.container.setBackground(viewHolder.titleView.getContext().getResources().getDrawable(R.drawable.border_pack1));
                        if(viewHolder.xroja != null) {
                            viewHolder.xroja.setVisibility(View.GONE);
                        }
                    }
                    if(viewHolder.numerostikert != null){
                        // The count is shown as a decimal string, for example 8 becomes "8".
                        viewHolder.numerostikert.setText(pack.getnumero_stickers()+"");

                    }

                }



                break;

        }

    }

    private void setAddButtonAppearance(ImageView addButton, StickerPack pack, LinearLayout paquete, Context context) {
        // A whitelisted pack gets the added icon, a cleared button background and no click
        // handling. Any other pack gets the forward arrow and keeps the listener set in
        // onBindViewHolder. paquete's border is set in both branches.
        if (pack.getIsWhitelisted()) {

            paquete.setBackground(context.getResources().getDrawable(R.drawable.boder_rojo2));
            addButton.setImageResource(R.mipmap.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton, null);

        } else {

            paquete.setBackground(context.getResources().getDrawable(R.drawable.boder_rojo));
            addButton.setImageResource(R.drawable.ic_arrow_forward);
        }
    }

    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        // The extra position is the promo row and exists only in list mode.
        if (onAddButtonClickedListener != null) {
            return stickerPacksFiltred.size() + 1;
        }
        return stickerPacksFiltred.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and only reads stickerPacks, while
        // publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The UI thread reads stickerPacksFiltred, so only publishResults sets it.
                FilterResults filterResults = new FilterResults();
                String charString = charSequence.toString();
                // An empty query restores the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    filterResults.values =  stickerPacks;
                } else {
                    List<StickerPack> filteredList = new ArrayList<>();
                    for (StickerPack stickerPack : stickerPacks) {
                        // This is a case-insensitive substring match on the pack name, so the
                        // query "Cat" matches a pack named "my cats".
                        if (stickerPack.name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(stickerPack);
                        }
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The whole data set is refreshed because any position may change, including where
                // the trailing promo row sits.
                stickerPacksFiltred = (List<StickerPack>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Invoked with the row's pack when its add button is tapped. It is only set in list mode.
     */
    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    /**
     * Invoked with the row's pack whenever its container is tapped, in both modes.
     */
    public interface OnContainerLayoutClickedListener {
        void onContainerLayoutClicked(StickerPack stickerPack);
    }



}
