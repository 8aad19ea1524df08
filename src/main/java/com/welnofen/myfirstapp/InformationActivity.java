/*
 * Screen that only inflates the activity_information layout, which the test reads as carrying the
 * information_text string.
 */
package com.welnofen.myfirstapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how the clock is used.
 */
public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
    }
}
