package com.alnora.hbbssz.total;

import android.support.v7.app.AppCompatActivity;

/**
 * the app's base activity
 */
public class MyActivity extends AppCompatActivity {
}
