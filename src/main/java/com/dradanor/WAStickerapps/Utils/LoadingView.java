/*
 * A ProgressBar forced into indeterminate mode, so it spins without a progress value; the
 * two-argument constructor lets layouts inflate it.
 */
package com.dradanor.WAStickerapps.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner a pack list shows while the catalogue loads.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
