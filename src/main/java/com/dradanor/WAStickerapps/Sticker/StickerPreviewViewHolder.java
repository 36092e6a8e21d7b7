/*
 * Caches the nine views of one sticker cell when it is inflated, so binding a recycled cell only
 * sets values. The fields are package-private and final: classes of this package, such as
 * StickerPreviewAdapter, read them directly, and they never change for the life of the holder.
 */
package com.dradanor.WAStickerapps.Sticker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Utils.WrapContentDraweeView;
import com.like.LikeButton;

/**
 * The views of one sticker cell, layout sticker_image.
 */
public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {
    final WrapContentDraweeView stickerPreviewView;
    final ImageView tick;
    final View bordecorazon;
    final ImageView img_delSticker;
    final LikeButton star_button;
    final TextView fav_count;
    final ImageView ivAnadir;
    final ImageView ivShare;
    final View botonos;

    /**
     * Package-private, so only this package creates holders. findViewById gives null for any id
     * missing from the layout.
     */
    StickerPreviewViewHolder(final View itemView) {
        super(itemView);
        stickerPreviewView = itemView.findViewById(R.id.sticker_preview);
        tick = itemView.findViewById(R.id.tick);
        bordecorazon = itemView.findViewById(R.id.bordecorazon);
        img_delSticker = itemView.findViewById(R.id.img_delSticker);
        star_button = itemView.findViewById(R.id.star_button);
        fav_count = itemView.findViewById(R.id.fav_count);
        ivAnadir = itemView.findViewById(R.id.ivAnadir);
        ivShare = itemView.findViewById(R.id.ivShare);
        botonos = itemView.findViewById(R.id.botonos);
    }
}
