/*
 * Hosts the drawer, toolbar, search and pager, and starts the app's data flow. onCreate first
 * fills StickerBook, the stickers and the gifs from saved JSON and shows the pack page, then
 * imports a zip opened from outside. Last, it starts one thread that fetches the store links,
 * packs and gifs, saves them all, sets pack and tells every live pack list to redraw on the UI
 * thread. Drawer items map to page indexes through PAGINAS, and search text goes to the visible
 * page.
 */
package com.dradanor.WAStickerapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.ClassAbstract.AddStickerPackFragment;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Interface.SerchingInterface;
import com.dradanor.WAStickerapps.Model.CustomViewPager;
import com.dradanor.WAStickerapps.StickerPack.ImageManipulation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Drawer items in the order of GlobalClass's page constants.
     */
    private static final int[] PAGINAS = {R.id.nav_pack, R.id.nav_new, R.id.nav_top, R.id.nav_gif, R.id.nav_mis_pack, R.id.nav_favoritos};

    public FloatingActionButton fabCreatePack;
    public LinearLayout barra_select;
    public TextView texto_seleccionado;
    public ActionBarDrawerToggle toggle;
    public CustomViewPager viewPager;
    /**
     * True once the catalogue has loaded, or failed to; the pack lists wait for it.
     */
    public volatile boolean pack = false;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because Fresco's views need initialize to have run before
        // they are inflated.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.abrir, R.string.cerrar);
        // The toggle shows this arrow in place of the drawer icon when its drawer indicator is
        // turned off.
        toggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar icon to whether the drawer is open or closed.
        toggle.syncState();
        fabCreatePack = findViewById(R.id.fab_create_pack);
        barra_select = findViewById(R.id.barra_select);
        texto_seleccionado = findViewById(R.id.texto_seleccionado);
        fabCreatePack.setOnClickListener(v -> new GlobalClass(this).createPack());

        // Saved data loads before pintar, so the first page has packs to draw before the network
        // answers.
        StickerBook.init(this);
        GlobalClass.addListStickerExisting(DataArchiver.readStickersJSON(this));
        List<EmoticonosGif> gifs = DataArchiver.readGifJSON(this);
        // A null from readGifJSON leaves GlobalClass's gif list as it is.
        if (gifs != null) {
            GlobalClass.addListEmoticonosGifExisting(gifs);
        }
        new GlobalClass(this).pintar(GlobalClass.PACK);

        Intent intent = getIntent();
        // Runs only on a fresh start. After a rotation savedInstanceState is not null, so the same
        // opened file is not imported twice.
        if (savedInstanceState == null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            File copia = ImageManipulation.copiarImageAux(this, intent.getData());
            if (copia != null) {
                // The copy keeps the name from its uri. Renaming it to fileaux.zip in the same
                // folder gives the importer a fixed name.
                File zip = new File(copia.getParent(), "fileaux.zip");
                copia.renameTo(zip);
                DataArchiver.zip = true;
                DataArchiver.importZipFileToStickerPack(zip.getPath(), this);
            }
        }

        // Network calls and file writes stay off the UI thread. The calls run one after another,
        // so the saves below hold everything the three fetches added.
        new Thread(() -> {
            Api.url_Stickers(this);
            Api.fetchStickerPacks(this);
            Api.fetchEmoticonosGif(this);
            DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
            DataArchiver.writeStickersJSON(GlobalClass.getStickers(), this);
            DataArchiver.writeGifJSON(GlobalClass.getEmoticonosGif(), this);
            // Set before the UI post, so a list created in the meantime already sees the catalogue
            // as ready.
            pack = true;
            runOnUiThread(() -> {
                // Fragments whose view is gone, or not yet made, are skipped and get no call from
                // here.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AddStickerPackFragment && fragment.getView() != null) {
                        ((AddStickerPackFragment) fragment).showStickerPackList();
                    }
                }
            });
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView do its default on submit; filtering already
                // happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    // getUserVisibleHint picks the page the pager shows now, so only that page
                    // filters and the others keep their lists.
                    if (fragment instanceof SerchingInterface && fragment.getUserVisibleHint()) {
                        ((SerchingInterface) fragment).SerchingQueryText(newText);
                    }
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        // The games item opens GlobalClass.juegos instead of a page.
        if (item.getItemId() == R.id.nav_juegos) {
            GlobalClass.juegos(this);
            return true;
        }
        // Example: nav_top sits at index 2 of PAGINAS, so pintar(2) runs. An id missing from
        // PAGINAS draws nothing, but the drawer still closes and true is returned.
        for (int pagina = 0; pagina < PAGINAS.length; pagina++) {
            if (PAGINAS[pagina] == item.getItemId()) {
                new GlobalClass(this).pintar(pagina);
            }
        }
        return true;
    }
}
