/*
 * Checks that MainActivity starts on the PACK page and finishes loading its list without a server.
 * It also provides paginaPacks, which other tests use to reach the list fragment for either the
 * server packs or the own packs.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Arranque.instalacionNueva();
    }

    @Test
    public void startsOnThePackPageWithoutServer() throws Exception {
        Arranque.sinServidor();
        MainActivity activity = Arranque.arrancar();
        assertTrue(activity.pack);
        assertEquals(GlobalClass.PACK, activity.viewPager.getCurrentItem());
        StickerPackListFragment packs = paginaPacks(activity, false);
        // The test waits for the loading view to be GONE, so the fragment's visibility is checked
        // after its list has loaded.
        Arranque.esperar(() -> packs.mLoadingView.getVisibility() == View.GONE);
        assertTrue(packs.isVisible());
    }

    /**
     * Returns the first attached StickerPackListFragment whose mio flag matches, where true picks
     * the own-packs page. It fails with AssertionError when no such fragment is attached.
     */
    static StickerPackListFragment paginaPacks(MainActivity activity, boolean mio) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StickerPackListFragment && ((StickerPackListFragment) fragment).mio == mio) {
                return (StickerPackListFragment) fragment;
            }
        }
        throw new AssertionError("no pack page");
    }
}
