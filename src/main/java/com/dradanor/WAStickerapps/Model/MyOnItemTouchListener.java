/*
 * Attached to a fragment's list, it reacts to each new touch on the list. It closes the soft
 * keyboard opened for that fragment's ic_menu_search view and drops that view's focus. Because it
 * returns false, scrolling and row clicks keep working.
 */
package com.dradanor.WAStickerapps.Model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.R;

/**
 * A touch on the list hides the keyboard of the fragment's search field. The touch itself is never
 * taken from the rows.
 */
public class MyOnItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final Fragment fragment;

    public MyOnItemTouchListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Reacts only to ACTION_DOWN, so one gesture hides the keyboard once rather than on every
        // move. A fragment with no view is skipped.
        if (e.getAction() == MotionEvent.ACTION_DOWN && fragment.getView() != null) {
            View search = fragment.getView().findViewById(R.id.ic_menu_search);
            InputMethodManager imm = (InputMethodManager) rv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The search view's window token names the window whose keyboard is closed; flag 0
            // hides it even if it was shown explicitly.
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            search.clearFocus();
        }
        return false;
    }

    /**
     * Never called, since onInterceptTouchEvent never returns true.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
