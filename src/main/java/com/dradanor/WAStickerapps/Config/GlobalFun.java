/*
 * Holds shared sticker-selection state and the confirm-then-delete flow for a sticker in a pack
 * preview. Deleting changes the pack, writes every pack of StickerBook back to storage and then
 * asks the adapter to redraw, in that order, so the saved book and the grid both show the removal.
 */
package com.dradanor.WAStickerapps.Config;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

public class GlobalFun {
    /**
     * The animado value of the first sticker of a selection; later taps add only stickers of
     * this kind.
     */
    public static int tipoStickerSeleccionado;

    /**
     * Asks to confirm, then removes the sticker at position from the pack, saves the book and
     * refreshes the grid.
     */
    public static void eliminar_sticker(Context context, Sticker sticker, int position, View view, StickerPack stickerPack,
                                        Activity activity, StickerPreviewAdapter adapter, LayoutInflater layoutInflater) {
        // Nothing changes unless the positive button is tapped; the cancel button only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.eliminar_sticker)
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(R.string.eliminar, (dialog, which) -> {
                    stickerPack.deleteSticker(position, sticker);
                    DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);
                    // The whole grid is redrawn because every sticker after the removed one moves
                    // back one position.
                    adapter.notifyDataSetChanged();
                })
                .show();
    }
}
