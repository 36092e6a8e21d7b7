/*
 * Builds the gif page as a bare RecyclerView grid. Its column count and item order are the values
 * DataArchiver has saved, and its items come from the shared gif list in GlobalClass.
 */
package com.dradanor.WAStickerapps.Vistas;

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
import com.dradanor.WAStickerapps.R;

import java.util.ArrayList;

/**
 * The GIF page: the server's gifs in the kept gif order and columns.
 */
public class GifListFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so the inflated view is cast directly; a
        // layout with any other root would make this cast fail.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_stickers, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), DataArchiver.readVistaGif(requireContext())));
        // The shared list is copied before getGifOrden receives it together with the saved order,
        // so whatever getGifOrden does to its argument stays off the shared list.
        recyclerView.setAdapter(new EmoticonosGifAdapter(requireActivity(),
                GlobalClass.getGifOrden(new ArrayList<>(GlobalClass.getEmoticonosGif()), DataArchiver.readOrden_gif(requireContext()))));
        return recyclerView;
    }
}
