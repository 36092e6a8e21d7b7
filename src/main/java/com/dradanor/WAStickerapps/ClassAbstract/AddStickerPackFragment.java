/*
 * Base class for pages on which MainActivity calls showStickerPackList, on the UI thread, after
 * its fetch thread ends.
 */
package com.dradanor.WAStickerapps.ClassAbstract;

import androidx.fragment.app.Fragment;

/**
 * A page listing sticker packs, refreshed by the host once the catalogue has loaded.
 */
public abstract class AddStickerPackFragment extends Fragment {
    public abstract void showStickerPackList();
}
