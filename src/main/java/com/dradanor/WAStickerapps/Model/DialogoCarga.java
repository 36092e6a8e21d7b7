/*
 * Wraps one loading indicator per instance: cargar shows it and fin hides it.
 */
package com.dradanor.WAStickerapps.Model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

/**
 * Shows a loading state: the given loading view, or a dialog with the given text. fin() may be
 * called from any thread; the hiding is posted to the UI thread.
 */
public class DialogoCarga {
    private final Activity activity;
    private View view;
    private String texto;
    private ProgressDialog dialog;

    public DialogoCarga(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public DialogoCarga(Activity activity, String texto) {
        this.activity = activity;
        this.texto = texto;
    }

    /**
     * Must run on the UI thread, unlike fin. A view given to the constructor always wins over the
     * text.
     */
    public void cargar() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            // Not cancellable, so the dialog stays up until fin dismisses it.
            dialog = new ProgressDialog(activity);
            dialog.setMessage(texto);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void fin() {
        activity.runOnUiThread(() -> {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            // The isShowing check makes a second fin, or a fin before cargar, do nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
