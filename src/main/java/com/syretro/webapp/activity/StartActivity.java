/*
 * Routes app launch: when appInfo says a guide exists and the "ifopen" preference is still 0,
 * YDActivity is shown; otherwise WelcomeActivity opens. The activity then finishes, so it never
 * stays in the back stack.
 */
package com.syretro.webapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syretro.webapp.until.AppInfo;
import com.syretro.webapp.until.MyApplication;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo appInfo = ((MyApplication) getApplicationContext()).getAppInfo();
        SharedPreferences sPreferences = getSharedPreferences(appInfo.getSp_name(), MODE_PRIVATE);
        int ifOpen = sPreferences.getInt("ifopen", 0);
        Intent intent = new Intent();
        if (appInfo.getHasyd()) {
            if (ifOpen==0) {
                intent.setClass(StartActivity.this, YDActivity.class);
                // NO_HISTORY keeps the guide out of the back stack once it moves on to
                // MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent.setClass(StartActivity.this, WelcomeActivity.class);
            }
        } else {
            intent.setClass(StartActivity.this, WelcomeActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
