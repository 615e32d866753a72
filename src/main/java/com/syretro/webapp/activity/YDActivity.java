/*
 * Shows the first-run guide pages through GuideFragment and, when its button is pressed, records
 * that the guide was seen and opens MainActivity.
 */
package com.syretro.webapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.syretro.webapp.R;
import com.syretro.webapp.until.AppInfo;
import com.syretro.webapp.until.MyApplication;
import com.lx.lib.lxguidepage_lib.GFConstant;
import com.lx.lib.lxguidepage_lib.GuideFragment;

public class YDActivity extends FragmentActivity implements GuideFragment.guidePageListener {
    private GuideFragment gf;
    private AppInfo appInfo=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yd);

        appInfo = ((MyApplication) getApplicationContext()).getAppInfo();
        int[] pics = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
        // These static settings are written before the fragment is created or restored, so it
        // reads the pictures, colors and button image set here.
        GFConstant.PIC_LIST = pics;
        GFConstant.F_COLOR = R.color.indicator_blue;
        GFConstant.S_COLOR = R.color.indicator_blue;
        GFConstant.BT_PIC = R.drawable.btn2;

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by its "gf" tag instead of being added twice.
        if (savedInstanceState == null) {
            gf = new GuideFragment();
            fm.beginTransaction().add(R.id.frame, gf,"gf").commit();
        }else {
            gf=(GuideFragment)fm.findFragmentByTag("gf");
        }
        // The listener is attached again on every onCreate, so button clicks reach the current
        // activity instance.
        gf.setListener(this);
    }

    @Override
    public void btClick() {
        SharedPreferences sp=getSharedPreferences(appInfo.getSp_name(),MODE_PRIVATE);
        // commit writes the flag synchronously, so StartActivity skips the guide on the next
        // launch.
        sp.edit().putInt("ifopen", 1).commit();
        Intent in=new Intent();
        in.setClass(YDActivity.this, MainActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

}
