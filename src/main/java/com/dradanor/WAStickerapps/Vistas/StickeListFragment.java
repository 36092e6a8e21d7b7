/*
 * One fragment class serves the three sticker pages, chosen by the ORDEN and FAVORITOS arguments
 * that newInstance stores. These pick the saved column count and the layout, and they are handed
 * to StickerPreviewAdapter, which decides what fills the grid. The favourites page also fills a
 * second grid with the favourite gifs. Search text arrives through SerchingInterface and goes to
 * the adapter's filter, while ayuda resets the help step and then redraws the grid.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Amor.EmoticonosGifAdapter;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Interface.SerchingInterface;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;

/**
 * The sticker grid of the NEW (ORDEN), TOP and FAVORITOS pages, in the columns kept for each;
 * FAVORITOS also has the grid of the favourite gifs.
 */
public class StickeListFragment extends Fragment implements SerchingInterface {
    /**
     * Set in onCreateView; SerchingQueryText and ayuda both use it, so they need the view to have
     * been created first.
     */
    private StickerPreviewAdapter adapter;

    /**
     * The flags go in the arguments Bundle rather than in fields, so a fragment the platform
     * recreates after a configuration change gets them back.
     */
    public static StickeListFragment newInstance(boolean orden, boolean favoritos) {
        StickeListFragment fragment = new StickeListFragment();
        Bundle args = new Bundle();
        args.putBoolean("ORDEN", orden);
        args.putBoolean("FAVORITOS", favoritos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean orden = requireArguments().getBoolean("ORDEN");
        boolean favoritos = requireArguments().getBoolean("FAVORITOS");
        int columnas;
        // FAVORITOS wins over ORDEN: with both true the favourites column count is used, and with
        // neither true the TOP count is used.
        if (favoritos) {
            columnas = DataArchiver.readVistaStickers_mios(requireContext());
        } else if (orden) {
            columnas = DataArchiver.readVistaStickers_new(requireContext());
        } else {
            columnas = DataArchiver.readVistaStickers_top(requireContext());
        }
        // Padding is a sixteenth of the preview size, and each cell gets the screen width divided
        // by the columns, less padding on both sides; e.g. a 1080 px screen with 3 columns and 6
        // px padding gives 360 - 12 = 348 px.
        int cellPadding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size) / 16;
        int cellSize = getResources().getDisplayMetrics().widthPixels / columnas - 2 * cellPadding;
        // Only the favourites layout has the gif_list grid, which is why it is looked up only when
        // favoritos is true.
        View pagina = inflater.inflate(favoritos ? R.layout.fragment_favoritos : R.layout.fragment_stickers, container, false);
        RecyclerView recyclerView = pagina.findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnas));
        adapter = new StickerPreviewAdapter(inflater, R.drawable.sticker_error, cellSize, cellPadding, requireActivity(), favoritos, orden);
        recyclerView.setAdapter(adapter);
        if (favoritos) {
            RecyclerView gifs = pagina.findViewById(R.id.gif_list);
            gifs.setLayoutManager(new GridLayoutManager(getContext(), DataArchiver.readVistaGif_favoritos(requireContext())));
            gifs.setAdapter(new EmoticonosGifAdapter(requireActivity(), GlobalClass.getEmoticonosGiffavoritos(requireContext())));
        }
        return pagina;
    }

    @Override
    public void SerchingQueryText(String query) {
        // Android's Filter does its filtering off the main thread and publishes the result on it,
        // so the grid changes shortly after this call returns, not during it.
        adapter.getFilter().filter(query);
    }

    /**
     * Restarts the tutorial at its first step, which the grid shows on its first sticker.
     */
    public void ayuda(Context context) {
        // Step 0 is written before notifyDataSetChanged, so the rebinding cells already read the
        // reset step.
        DataArchiver.writeHelp(0, context);
        adapter.notifyDataSetChanged();
    }
}
