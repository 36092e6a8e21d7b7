/*
 * Couples a pack list's scrolling to its top menu bar and saves the menu's offset each time it
 * moves.
 */
package com.dradanor.WAStickerapps.Model;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;

/**
 * Slides the top menu up while the list scrolls down, until only its hide button is in sight, and
 * back while it scrolls up, by as much as the list moved. The menu's y is kept with
 * DataArchiver.writePosicionMenu.
 */
public class MyOnScrollListener extends RecyclerView.OnScrollListener {
    private final StickerPackListFragment fragment;
    private final RelativeLayout menu;
    private final SearchView searchView;

    public MyOnScrollListener(StickerPackListFragment fragment, RelativeLayout menu, SearchView searchView) {
        this.fragment = fragment;
        this.menu = menu;
        this.searchView = searchView;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView also calls this with dy 0, for example after a layout pass. Returning here
        // avoids clearing focus and saving for those calls.
        if (dy == 0) {
            return;
        }
        searchView.clearFocus();
        // y is held between (button height - menu height) and 0. Example: with a 200 px menu and a
        // 40 px button, y -150 and dy 30 give max(-160, -180) = -160. Then dy -50 from -20 gives
        // min(0, 30) = 0.
        float y = Math.max(menu.findViewById(R.id.boton_esconder_menu).getHeight() - menu.getHeight(), Math.min(0, menu.getY() - dy));
        menu.setY(y);
        // Saved on every scroll frame; the cast drops the fraction of a pixel.
        DataArchiver.writePosicionMenu((int) y, fragment.getContext());
    }
}
