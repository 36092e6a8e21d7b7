/*
 * Builds the main pager's fragments from a page index: pack lists for the catalogue and for the
 * user's packs, the gif page, and a sticker list for every other index. FragmentPagerAdapter calls
 * getItem only when it has no fragment for that index yet.
 */
package com.dradanor.WAStickerapps;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Vistas.GifListFragment;
import com.dradanor.WAStickerapps.Vistas.StickeListFragment;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;

/**
 * The main pager's pages, in the order of GlobalClass's page constants.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case GlobalClass.PACK:
                return StickerPackListFragment.newInstance(false);
            case GlobalClass.MIS_PACK:
                return StickerPackListFragment.newInstance(true);
            case GlobalClass.GIF:
                return new GifListFragment();
            default:
                // Every other index lands here, and only NEW or FAVORITOS sets one of the two
                // flags. For example, the top page gets false and false.
                return StickeListFragment.newInstance(position == GlobalClass.NEW, position == GlobalClass.FAVORITOS);
        }
    }

    @Override
    public int getCount() {
        // Number of pages; ViewPager clamps a larger index passed to setCurrentItem down to the
        // last page.
        return GlobalClass.NTAB;
    }
}
