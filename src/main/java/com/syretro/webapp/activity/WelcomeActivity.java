/*
 * Shows the welcome layout for SHOW_TIME (1500 ms), then starts MainActivity and finishes itself,
 * so the back key does not return to it.
 */
package com.syretro.webapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.syretro.webapp.R;

public class WelcomeActivity extends Activity {
    private static final int SHOW_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The Handler is created on the main thread, so the delayed runnable runs there as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }, SHOW_TIME);
    }
}
