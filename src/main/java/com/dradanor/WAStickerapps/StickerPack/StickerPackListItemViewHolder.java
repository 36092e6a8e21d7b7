/*
 * Holds the child views of one list row, each looked up once by id when the holder is built, so
 * that binding code reuses them instead of searching the view tree on every bind. One holder class
 * serves several row layouts, which is why some fields may be null.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The views of a pack row, of the "more packs" row and of a pack in the choose-a-pack dialog.
 * A view that a row's layout lacks stays null.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Every field is final and set once in the constructor; findViewById returns null for an id
     * the inflated layout lacks, so binding code must test the fields that a given layout may not
     * have.
     */
    final View container;
    final View global;
    final TextView titleView;
    final TextView publisherView;
    final TextView titledescargas;
    final View numero_descargas;
    final LinearLayout imageRowView;
    final SimpleDraweeView bigcateicon;
    final ImageView addButton;
    final LinearLayout paquete;
    final View xroja;
    final TextView numerostikert;

    /**
     * Package-private, so only classes in this package can build a holder.
     */
    StickerPackListItemViewHolder(final View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        global = itemView.findViewById(R.id.global);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        titledescargas = itemView.findViewById(R.id.sticker_pack_descargas);
        numero_descargas = itemView.findViewById(R.id.numero_descargas);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        bigcateicon = itemView.findViewById(R.id.bigcateicon);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        paquete = itemView.findViewById(R.id.paquete);
        xroja = itemView.findViewById(R.id.xroja);
        numerostikert = itemView.findViewById(R.id.numerostikert);
    }
}
