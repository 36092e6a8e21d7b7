/*
 * Shows one pack, found by the identifier in the sticker_pack extra once Fresco and StickerBook
 * are ready. For a pack marked as own, an empty Sticker is appended to the pack's sticker list to
 * act as the add slot. Tapping a cell whose sticker has no image file opens an image picker, and
 * onActivityResult inserts the picked image just before the slot and saves the whole book.
 * onDestroy takes the slot off again, so it never remains in the pack once the screen is gone.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * One pack: its name, publisher, tray and stickers, and the button that adds it to WhatsApp. An
 * own pack also has an add slot at the end of its grid, delete buttons and the export button.
 */
public class StickerPackDetailsActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult recognise the picker's answer.
     */
    private static final int PICK_IMAGE = 1;

    private StickerPack stickerPack;
    private StickerPreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's drawee views need Fresco initialized, so this check comes before
        // setContentView; it is skipped when the app already initialized Fresco.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.activity_sticker_pack_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        // StickerBook is loaded before the lookup, which gives null for an identifier it does not
        // know.
        StickerBook.init(this);
        stickerPack = StickerBook.getStickerPackById(getIntent().getStringExtra("sticker_pack"));
        // An unknown pack shows a one-button message and returns early, leaving stickerPack null,
        // a case that onDestroy checks for; the message's button closes the screen, as DetailTest
        // checks.
        if (stickerPack == null) {
            GlobalClass.dialogoUnico_con_boton(this, R.string.pack_no_encontrado, true);
            return;
        }
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.getName());
        ((TextView) findViewById(R.id.author)).setText(stickerPack.getPublisher());
        ((SimpleDraweeView) findViewById(R.id.tray_image)).setImageURI(stickerPack.getTrayImageUri());
        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(v ->
                GlobalClass.addStickerPackToWhatsApp(this, stickerPack.getIdentifier(), stickerPack.getName()));
        if (stickerPack.getMia()) {
            // The slot is appended only when the list does not already end with one, so the grid
            // never shows two slots.
            if (!tieneHueco()) {
                stickerPack.getStickers().add(new Sticker());
            }
            View exportar = findViewById(R.id.export_button);
            exportar.setVisibility(View.VISIBLE);
            exportar.setOnClickListener(v -> DataArchiver.createZipFileFromStickerPack(stickerPack, this));
        }

        int columnas = GlobalClass.NCOLUMNAS_PACK;
        int cellPadding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size) / 16;
        int cellSize = getResources().getDisplayMetrics().widthPixels / columnas - 2 * cellPadding;
        RecyclerView recyclerView = findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnas));
        // The listener reads the cell's position from the view's tag; only a sticker with an empty
        // file name, which is the add slot, opens the picker, and taps on real stickers do not
        // open it.
        adapter = new StickerPreviewAdapter(getLayoutInflater(), R.drawable.sticker_error, cellSize, cellPadding, stickerPack, v -> {
            if (TextUtils.isEmpty(stickerPack.getSticker((int) v.getTag()).getImageFileName())) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        }, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The picked image becomes a sticker of the pack, before the add slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            List<Sticker> stickers = stickerPack.getStickers();
            // The slot is taken off the end before adding and put back afterwards, so the new
            // sticker lands just before it; e.g. [A, slot] becomes [A, B, slot].
            Sticker hueco = stickers.remove(stickers.size() - 1);
            // Taking the clock modulo Integer.MAX_VALUE keeps the id non-negative and within int
            // range; the same number in decimal form is passed as the string argument.
            int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            stickerPack.addSticker(id, data.getData(), this, "" + id, true, false, 0, false, 0, 1);
            stickers.add(hueco);
            // The whole book is rewritten first so the new sticker survives a restart; only after
            // that is the grid refreshed.
            DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the slot so that it does not stay in the shared pack object or get written out
        // later; the null test covers the unknown-pack case.
        if (stickerPack != null && tieneHueco()) {
            stickerPack.getStickers().remove(stickerPack.getStickers().size() - 1);
        }
        super.onDestroy();
    }

    /**
     * An own pack's grid ends with the add slot: an empty sticker.
     */
    private boolean tieneHueco() {
        List<Sticker> stickers = stickerPack.getStickers();
        // An empty list has no slot; otherwise the last sticker counts as the slot when its file
        // name is null or empty.
        return !stickers.isEmpty() && TextUtils.isEmpty(stickers.get(stickers.size() - 1).getImageFileName());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen, going back to whatever screen opened it rather than
        // rebuilding a parent.
        finish();
        return true;
    }
}
