/*
 * Shows one of two sticker pack sets from StickerBook as a vertical list, chosen by the mio flag
 * and filtered by the default-pack flag. showStickerPackList refills a single shared list that the
 * adapter holds, then toggles the empty-state views. It runs from onViewCreated, from every
 * onResume and every second while cargar waits. Around the list it builds a collapsible top menu
 * with arrow scrolling, search and view-style buttons, and it restores the menu's saved position
 * on resume. Activity results and permission results start new packs from picked image URIs and
 * open their details screen. A weakly referenced AsyncTask refreshes each pack's whitelist flag on
 * every resume.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dradanor.WAStickerapps.ClassAbstract.AddStickerPackFragment;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Interface.SerchingInterface;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.Model.DialogoCarga;
import com.dradanor.WAStickerapps.Model.MyOnItemTouchListener;
import com.dradanor.WAStickerapps.Model.MyOnScrollListener;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListAdapter;
import com.dradanor.WAStickerapps.Utils.LoadingView;
import com.dradanor.WAStickerapps.WhitelistCheck;
import com.dradanor.mipublicidad.MiPublicidad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The fragment is its own SearchView query listener and also takes search text from outside
 * through SerchingQueryText. Both routes feed the same adapter filter.
 */
public class StickerPackListFragment extends AddStickerPackFragment implements SearchView.OnQueryTextListener, SerchingInterface {

    /**
     * Used only to log validation errors returned from the enable-pack request.
     */
    private static final String TAG = "StickerPackList";
    /**
     * A new task is made on every onResume and cancelled in onPause, so at most the latest one
     * reports back.
     */
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;
    private LinearLayoutManager packLayoutManager;
    public StickerPackListAdapter allStickerPacksListAdapter;
    public RecyclerView packRecyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout listLayout;
    private RelativeLayout menu_new;
    private ImageButton boton_esconder_menu;
    /**
     * Set in onPause to the first fully visible row and read back in onResume, which then resets
     * it to 0.
     */
    private int currentVisiblePosition;
    /**
     * Read in onViewCreated from the arguments under a string-resource key. It defaults to false
     * when the key is absent, so only non-default packs are listed.
     */
    private boolean isLoadDefaultPackList;
    /**
     * The adapter is handed this same instance, so showStickerPackList clears and refills it in
     * place rather than replacing it. The adapter then only needs notifyDataSetChanged.
     */
    private final ArrayList<StickerPack> stickerPackList = new ArrayList<>();
    /**
     * True selects StickerBook.getMioStickerPack, false selects getOtroStickerPack. onCreate
     * overwrites it from the "MIO" argument.
     */
    public boolean mio = true;
    public LoadingView mLoadingView;
    public FloatingActionButton ayuda_no_pack;
    private DialogoCarga carga;
    private boolean moverse = false;

    /**
     * Holds an image picked under request 1000 while read permission is missing, so that the
     * permission result for request 2 can create the pack from it.
     */
    private Uri uri;
    /**
     * Static, so one set of values is shared by every instance of this fragment. Every
     * pack-creation path passes them as the new pack's name, downloads and creator.
     */
    private static String newName, newdescargas, newCreator;

    /**
     * Only "MIO" is stored; the 2 passed to Bundle is just an initial capacity.
     */
    public static final StickerPackListFragment newInstance(boolean mio) {
        StickerPackListFragment f = new StickerPackListFragment();
        final Bundle args = new Bundle(2);
        args.putBoolean("MIO", mio);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs non-null arguments; an instance built through newInstance always has them.
        mio = getArguments().getBoolean("MIO"); // Asignate el custom cnstructor  a mio
    }

    /**
     * Shows the DialogoCarga over loading_view and starts a worker thread that refreshes the list
     * until the host reports its packs loaded. It is called from onViewCreated, so getView is
     * non-null here.
     */
    public void cargar() {
        carga = new DialogoCarga(getActivity(), getView().findViewById(R.id.loading_view));
        carga.cargar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Refresh the list every second until the main activity reports the packs as loaded
                while (true) {
                    // The flag is checked before the first sleep, so if the packs are already
                    // loaded no refresh happens and the dialog is closed at once. A fragment that
                    // has left its activity stops waiting.
                    MainActivity activity = (MainActivity) getActivity();
                    // The cast assumes the host activity is MainActivity; any other host throws
                    // ClassCastException on this thread.
                    if (activity == null || activity.pack == true) {
                        break;
                    } else {
                        try {

                            Thread.sleep(1000);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the sleep because the fragment can detach while the
                        // thread waits.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showStickerPackList();
                                }
                            });


                    }


                }
                // Runs on the worker thread once the loop ends, either because the packs are
                // loaded or because the activity is gone.
                carga.fin();
            }
        }).start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ownstickermakerlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Enabled first and switched off below when the default-pack list is shown.
        setHasOptionsMenu(true);
        // StickerBook must be initialised before showStickerPackList reads its pack sets.
        StickerBook.init(getActivity());
        packRecyclerView = getView().findViewById(R.id.sticker_pack_list);
        mLoadingView = getView().findViewById(R.id.loading_view);
        packRecyclerView.addOnItemTouchListener(new MyOnItemTouchListener(this));
        emptyLayout = getView().findViewById(R.id.emptyLayout);
        listLayout = getView().findViewById(R.id.listLayout);
        ayuda_no_pack = getView().findViewById(R.id.ayuda_no_pack);
        ayuda_no_pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GlobalClass((MainActivity) getContext()).ayuda();
            }
        });
        // The default-pack flag can only come from the arguments; without them it stays false.
        if (getArguments() != null) {
            isLoadDefaultPackList = getArguments().getBoolean(getString(R.string.txt_isLoadDefaultPackList), false);
            if (isLoadDefaultPackList)
                setHasOptionsMenu(false);
        }
        menu_new = getView().findViewById(R.id.menu_new);

        // Order matters. showStickerPackList uses the views found above. pinta_menu needs
        // packRecyclerView and menu_new and sets boton_esconder_menu, which onResume's thread
        // uses. cargar needs getView.
        showStickerPackList();
        pinta_menu(getView());
        cargar();


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(StickerPackListFragment.class.getSimpleName(), "onResume");
        // Rebuilds the list on each resume so packs changed in other screens show up.
        showStickerPackList();

        // menu_new has height 0 until it is laid out, so this thread polls every 100 ms while the
        // fragment is resumed; the next onResume polls again. The padding and scroll below depend
        // on the real height.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (menu_new.getHeight() == 0 && isResumed()) {
                    try {

                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            int y;
                            if (getActivity() != null) {
                                // The stored y is 0 when the menu was left open and negative when
                                // it was left hidden, as written by the hide button.
                                y = DataArchiver.readPosicionMenu(requireActivity());
                            } else
                                y = 0;

                            // A zero duration places the menu at once instead of animating it.
                            menu_new.animate().y(y).setDuration(0).start();
                            // Hidden state: for a 200 px menu and a 50 px button the saved y is
                            // -150. The list gets 65 px of top padding so rows start below the
                            // visible button.
                            if (y != 0) {
                                // The list is only shifted when it is already past its first row,
                                // so a list at the top stays at the top.
                                if (((LinearLayoutManager) packRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0)
                                    packRecyclerView.smoothScrollBy(0, menu_new.getHeight()); //-mover el scroll la altura del menu
                                packRecyclerView.setPadding(0, boton_esconder_menu.getHeight() + 15, 0, 0);
                                boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_abajo);
                            } else {
                                // Open state: the padding equals the full menu height, and the
                                // list scrolls back up by the same amount.
                                packRecyclerView.setPadding(0, menu_new.getHeight(), 0, 0);
                                packRecyclerView.smoothScrollBy(0, -menu_new.getHeight());
                                boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_arriba);

                            }
                        }
                    });
                }
            }
        }).start();

        // The task receives the shared list. It copies the list but not the packs, so
        // setIsWhitelisted changes the same objects the adapter shows.
        whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(StickerPackListFragment.this);
        whiteListCheckAsyncTask.execute(stickerPackList);
        // Returns to the row saved in onPause.
        packRecyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
        currentVisiblePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        moverse = false;
        // Persists every pack in the book, not just the ones shown here, whenever the fragment
        // pauses.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), getContext());
        // Cancelling stops onPostExecute from running, so a paused fragment is not notified.
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled())
            whiteListCheckAsyncTask.cancel(true);
        currentVisiblePosition = ((LinearLayoutManager) packRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

    }

    @Override
    public void onDestroy() {
        // Written once more on destroy, with the activity as the context.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), getActivity());
        super.onDestroy();

    }

    /**
     * Rebuilds stickerPackList from StickerBook. It can run on the UI thread at any time after
     * onViewCreated, including from cargar's refresh loop.
     */
    @Override
    public void showStickerPackList() {
        stickerPackList.clear();
        if (mio) {
            for (StickerPack pack : StickerBook.getMioStickerPack()) {
                // Keeps a pack only when its default flag equals isLoadDefaultPackList. With the
                // flag false, a default pack is skipped and every other pack is kept.
                if (isLoadDefaultPackList == pack.isDefaultPack()) {
                    stickerPackList.add(pack);
                }
            }
        } else {
            for (StickerPack pack : StickerBook.getOtroStickerPack()) {
                if (isLoadDefaultPackList == pack.isDefaultPack()) {
                    stickerPackList.add(pack);
                }
            }

        }
        // An empty result hides the list and the top menu and shows the empty layout with its help
        // button. Any packs reverse that.
        if (stickerPackList.size() == 0) {
            // Only listLayout is null-checked. The other views must have been found in
            // onViewCreated before the first call.
            if (listLayout != null)
                listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            ayuda_no_pack.setVisibility(View.VISIBLE);
            menu_new.setVisibility(View.GONE);
        } else {
            if (listLayout != null)
                listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            ayuda_no_pack.setVisibility(View.GONE);
            menu_new.setVisibility(View.VISIBLE);
        }
        // The adapter and layout manager are made on the first call for each new view. Later calls
        // just notify the adapter of changes.
        if (packRecyclerView.getAdapter() == null) {
            // The adapter gets the shared list, both click listeners, the mio flag and the
            // activity.
            allStickerPacksListAdapter = new StickerPackListAdapter(stickerPackList, onAddButtonClickedListener, onContainerLayoutClickedListener, mio, getActivity());

            packRecyclerView.setAdapter(allStickerPacksListAdapter);
            packLayoutManager = new LinearLayoutManager(getActivity());
            packLayoutManager.setOrientation(RecyclerView.VERTICAL);
            packRecyclerView.setLayoutManager(packLayoutManager);
        } else {
            allStickerPacksListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the pack identifier goes into the intent, so the details screen looks the pack up
     * again. The interstitial is requested after the activity starts.
     */
    public void openPackDetailScreen(StickerPack pack) {
        final Intent intent = new Intent(getActivity(), StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack.identifier);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
        MiPublicidad.verInterstitialAd(); //AGREGAR PUBLICIDAD
    }

    private final StickerPackListAdapter.OnContainerLayoutClickedListener onContainerLayoutClickedListener = new StickerPackListAdapter.OnContainerLayoutClickedListener() {
        @Override
        public void onContainerLayoutClicked(StickerPack stickerPack) {
            openPackDetailScreen(stickerPack);
        }
    };
    /**
     * Tied to onActivityResult through request code 200.
     */
    private StickerPackListAdapter.OnAddButtonClickedListener onAddButtonClickedListener = new StickerPackListAdapter.OnAddButtonClickedListener() {
        @Override
        public void onAddButtonClicked(StickerPack stickerPack) {


            // At least 3 stickers are needed to send the enable request. For example, a pack with
            // 2 stickers only gets the warning dialog.
            if (stickerPack.getStickers().size() >= 3) {
                Intent intent = new Intent();
                // The request carries the pack id, a fixed content-provider authority and the pack
                // name to the app that handles this action.
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                intent.putExtra("sticker_pack_id", stickerPack.identifier);
                intent.putExtra("sticker_pack_authority", "com.wastickerapps.stickermujer.stickercontentprovider");
                intent.putExtra("sticker_pack_name", stickerPack.name);
                try {
                    startActivityForResult(intent, 200);
                    getActivity().overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                }
            } else {
                // The warning has just a title and an Ok button that dismisses it.
                AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity())
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alerta.create();
                alertDialog.setTitle(getString(R.string.labal_warning));
                alertDialog.show();
            }

        }
    };

    /**
     * Dispatches on request code. Several branches start pack creation with the shared static
     * name, downloads and creator.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // Any result other than cancelled, or a cancel with no data, shows the toast. Only a
            // cancel that carries data is checked for a validation error.
            if (resultCode != Activity.RESULT_CANCELED || data == null) {
                Toast.makeText(getContext(), "Show Ads", Toast.LENGTH_SHORT).show();
            } else {
                final String validationError = data.getStringExtra("validation_error");
                if (validationError != null) {
                    Log.e(TAG, "Validation failed:" + validationError);
                }
            }
        } else if (data != null && requestCode == 2319) {
            Uri uri = data.getData();
            // Persisting read permission keeps the image URI usable after a restart.
            // requireNonNull throws if the result carries no URI.
            getContext().getContentResolver().takePersistableUriPermission(Objects.requireNonNull(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, uri);
        } else if (requestCode == 1114) {
            // Marks the intro as shown once it returns.
            makeIntroNotRunAgain();
        } else if (requestCode == 3000) {

            if (data != null) {
                // With multiple selection, each picked URI becomes its own pack and opens its own
                // details screen. Three images give three packs sharing the same name.
                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        final Uri uri = item.getUri();
                        getContext().getContentResolver().takePersistableUriPermission(Objects.requireNonNull(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, uri);
                    }
                } else {
                    Uri uri = data.getData();
                    getContext().getContentResolver().takePersistableUriPermission(Objects.requireNonNull(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, uri);
                }
            }
        } else if (requestCode == 1000) {
            // Only RESULT_OK is handled. Without read permission the image is kept in uri until
            // the permission result for request 2 arrives.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedimg = data.getData();
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        uri = selectedimg;
                    } else {
                        createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, selectedimg);
                    }
                }

            }
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke. The adapter exists once showStickerPackList has run from
        // onViewCreated.
        allStickerPacksListAdapter.getFilter().filter(newText);
        return false;
    }

    /**
     * Request 2 finishes the pack creation deferred from request 1000. Request 1 warns when
     * permission is refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the URI saved under request 1000 along with the shared static name
                    // fields.
                    createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, uri);
                }
                return;
            case 1:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The button has an empty handler; the dialog still closes because AlertDialog
                    // buttons dismiss it by default.
                    AlertDialog.Builder pDialog = new AlertDialog.Builder(getActivity()).setPositiveButton("Let's Go", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    AlertDialog alert = pDialog.create();
                    alert.setTitle("Notice!");
                    alert.setMessage(getString(R.string.alert));
                    alert.show();
                    return;
                }
                return;
            default:
                return;

        }
    }

    /**
     * Each pack gets a random UUID as its identifier. The pack is added to StickerBook before the
     * details screen opens, so that screen can find it by id and knows from isNewlyCreated that it
     * is new.
     */
    private void createNewStickerPackAndOpenIt(String callerName, String descargas, String callerWriter, Uri myUri) {
        final String identifier = UUID.randomUUID().toString();
        final StickerPack stickerPack = new StickerPack(identifier, callerName, descargas, callerWriter, myUri, "", "", "", "", getActivity(), false, true);
        StickerBook.addStickerPackExisting(stickerPack, -1);
        //lanzar nueva activity
        final Intent intent = new Intent(getActivity(), StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", identifier);
        intent.putExtra("isNewlyCreated", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }

    /**
     * Stores isAlreadyShown as true the first time only. commit writes synchronously on the
     * calling thread.
     */
    private void makeIntroNotRunAgain() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isAlreadyShown = sharedPref.getBoolean("isAlreadyShown", false);
        if (!isAlreadyShown) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isAlreadyShown", true);
            editor.commit();
        }
    }

    /**
     * Static nested class so it holds no implicit reference to the fragment. The weak reference
     * lets a destroyed fragment be collected while the check runs.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<List<StickerPack>, Void, List<StickerPack>> {

        private final WeakReference<StickerPackListFragment> stickerPackListFragmentWeakReference;

        WhiteListCheckAsyncTask(StickerPackListFragment stickerPackListFragment) {
            this.stickerPackListFragmentWeakReference = new WeakReference<>(stickerPackListFragment);
        }

        @SafeVarargs
        @Override
        protected final List<StickerPack> doInBackground(List<StickerPack>... lists) {
            // Copying the list lets the background loop iterate while the UI thread clears and
            // refills the original.
            List<StickerPack> stickerPackList = new ArrayList<>(lists[0]);
            if (stickerPackListFragmentWeakReference == null) {
                return stickerPackList;
            }
            final StickerPackListFragment stickerPackListFragment = stickerPackListFragmentWeakReference.get();
            if (stickerPackListFragment == null) {
                return stickerPackList;
            }
            for (StickerPack stickerPack : stickerPackList) {

                // Each pack is checked one at a time on the background thread, using the
                // fragment's current activity.
                boolean isWhitelisted = WhitelistCheck.isWhitelisted(stickerPackListFragment.getActivity(), stickerPack.identifier);
                stickerPack.setIsWhitelisted(isWhitelisted);
            }
            return stickerPackList;
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPackList) {
            // The returned list is ignored. Because the pack objects were updated in place,
            // notifying the adapter is enough.
            StickerPackListFragment stickerPackListFragment = stickerPackListFragmentWeakReference.get();
            if (stickerPackListFragment != null) {
                stickerPackListFragment.allStickerPacksListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Any exception here, such as a call before the adapter exists, is swallowed and the query is
     * dropped.
     */
    @Override
    public void SerchingQueryText(String query) {
        try {
            allStickerPacksListAdapter.getFilter().filter(query);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the filter whenever the page becomes visible, so switching back shows the full list
     * again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (allStickerPacksListAdapter != null) {
                    allStickerPacksListAdapter.getFilter().filter("");
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Wires the top menu: arrow buttons for the horizontal scroller, the hide button, the
     * view-style and info buttons, and the search field.
     */
    private void pinta_menu(View view) {
        final HorizontalScrollView my_menu = getView().findViewById(R.id.my_menu);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        boton_esconder_menu = getView().findViewById(R.id.boton_esconder_menu);
        ImageView previous = view.findViewById(R.id.previous);
        ImageView next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous.setVisibility(View.VISIBLE);

                // arrowScroll moves the menu when it can and returns false once it cannot go
                // further right.
                boolean canScrollMore = my_menu.arrowScroll(View.FOCUS_RIGHT);
                if (!canScrollMore) {
                    // is scrolled to the end??
                    next.setVisibility(View.INVISIBLE);
                }

            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setVisibility(View.VISIBLE);

                boolean canScrollMore = my_menu.arrowScroll(View.FOCUS_LEFT);
                if (!canScrollMore) {
                    // is scrolled to the end??
                    previous.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Both calls may scroll the menu. Only when neither direction can move are both arrows
        // hidden.
        if (my_menu.arrowScroll(View.FOCUS_RIGHT) == false && my_menu.arrowScroll(View.FOCUS_LEFT) == false) {
            previous.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        }


        final SearchView searchView = view.findViewById(R.id.ic_menu_search);
        my_menu.setVisibility(View.VISIBLE);
        // The scroll listener gets the fragment, the menu and the search view so that list
        // scrolling can act on the menu.
        packRecyclerView.addOnScrollListener(new MyOnScrollListener(StickerPackListFragment.this, menu_new, searchView));
        // Slides the menu up until only this button is in sight, or back into place, keeping its y,
        // arrow and the list's padding as onResume restores them.
        boton_esconder_menu.setOnClickListener((View v) -> {
            // A y of 0 means the menu is fully shown, so this press hides it. With a 200 px menu
            // and a 50 px button it moves to -150, leaving only the button in sight.
            boolean esconder = menu_new.getY() == 0;
            int y = esconder ? boton_esconder_menu.getHeight() - menu_new.getHeight() : 0;
            menu_new.animate().y(y).start();
            // Saved so the next onResume can restore the same menu position.
            DataArchiver.writePosicionMenu(y, getContext());
            packRecyclerView.setPadding(0, esconder ? boton_esconder_menu.getHeight() + 15 : menu_new.getHeight(), 0, 0);
            boton_esconder_menu.setImageResource(esconder ? R.drawable.ic_flecha_hacia_abajo : R.drawable.ic_flecha_hacia_arriba);
        });

        FloatingActionButton ic_info_white = view.findViewById(R.id.ic_info_white);
        ic_info_white.setOnClickListener((View v) -> {
            // The three buttons pass ids 0, 1 and 2 to menu.
            menu(0, getActivity());
        });
        FloatingActionButton cambio_vista_fina = view.findViewById(R.id.cambio_vista_fina);
        cambio_vista_fina.setOnClickListener((View v) -> {
            menu(1, getActivity());
        });
        FloatingActionButton cambio_vista_gruesa = view.findViewById(R.id.cambio_vista_gruesa);
        cambio_vista_gruesa.setOnClickListener((View v) -> {
            menu(2, getActivity());
        });
        FloatingActionButton buscar = view.findViewById(R.id.buscar);
        final SearchView ic_menu_search = view.findViewById(R.id.ic_menu_search);
        ic_menu_search.setQueryHint(getString(R.string.search));
        // Integer.MAX_VALUE lets the search field take the full width it is given.
        ic_menu_search.setMaxWidth(Integer.MAX_VALUE);
        ic_menu_search.setOnQueryTextListener(this);

        // Looks up the SearchView's inner text field and close button by their appcompat ids to
        // recolor them.
        EditText searchEditText = ic_menu_search.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.setHintTextColor));
        ImageView searchCloseIcon = ic_menu_search.findViewById(R.id.search_close_btn);
        searchCloseIcon.setColorFilter(Color.WHITE);
        // Swaps the scrolling menu for the search field. The close listener swaps them back, and
        // returning false lets the SearchView also run its own close handling.
        buscar.setOnClickListener((View v) -> {
            searchView.setIconified(false);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchView.setVisibility(View.GONE);
                    my_menu.setVisibility(View.VISIBLE);
                    return false;
                }
            }); //set the searchActionItem visible
            searchView.setVisibility(View.VISIBLE);
            my_menu.setVisibility(View.GONE);
        });

        // View.setOnScrollChangeListener needs API 23, so older devices keep only the click-driven
        // arrow updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            my_menu.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // handle scroll change here
                    boolean canscroll = my_menu.getChildAt(my_menu.getChildCount() - 1).getRight()
                            - (my_menu.getWidth() + my_menu.getScrollX()) > 0;
                    if (canscroll == false) {
                        next.setVisibility(View.INVISIBLE);

                    } else {
                        next.setVisibility(View.VISIBLE);
                    }
                    // A scrollX of 0 means the menu is at its left edge, so there is nothing to go
                    // back to.
                    if (my_menu.getScrollX() == 0) {
                        previous.setVisibility(View.INVISIBLE);
                    } else {
                        previous.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * An interstitial is requested for every id, even one that matches no case. Id 0 opens
     * InfoActivity. Id 1 switches the stored view style for the current set to true only if it was
     * false, and id 2 switches it to false only if it was true. Pressing the button for the
     * current style writes nothing.
     */
    public void menu(final int id, Activity activity) {
        MiPublicidad.verInterstitialAd();
        switch (id) {
            case 0:
                startActivity(new Intent(activity, InfoActivity.class));
                activity.overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
                break;
            case 1:
                if (mio == true) {
                    if (!DataArchiver.readVistaPack_mios(activity)) {
                        DataArchiver.writeVistaPack_mios(!DataArchiver.readVistaPack_mios(activity), getContext());
                        // Setting the same adapter again makes RecyclerView drop and rebind every
                        // row, so the new stored style is picked up.
                        packRecyclerView.setAdapter(allStickerPacksListAdapter);
                        allStickerPacksListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!DataArchiver.readVistaPack_otros(activity)) {
                        DataArchiver.writeVistaPack_otros(!DataArchiver.readVistaPack_otros(activity), getContext());
                        packRecyclerView.setAdapter(allStickerPacksListAdapter);
                        allStickerPacksListAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 2:
                if (mio == true) {
                    if (DataArchiver.readVistaPack_mios(activity)) {
                        DataArchiver.writeVistaPack_mios(!DataArchiver.readVistaPack_mios(activity), getContext());
                        packRecyclerView.setAdapter(allStickerPacksListAdapter);
                        allStickerPacksListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (DataArchiver.readVistaPack_otros(activity)) {
                        DataArchiver.writeVistaPack_otros(!DataArchiver.readVistaPack_otros(activity), getContext());
                        packRecyclerView.setAdapter(allStickerPacksListAdapter);
                        allStickerPacksListAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
}
