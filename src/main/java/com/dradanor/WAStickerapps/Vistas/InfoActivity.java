/*
 * Shows the fixed activity_info layout and does nothing beyond inflating it, so changes to this
 * screen belong in that layout.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradanor.WAStickerapps.R;

/**
 * The info screen: the app's name and what it does.
 */
public class InfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
