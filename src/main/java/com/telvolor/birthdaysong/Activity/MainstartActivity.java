/*
 * Home screen: loads a banner ad, asks for permissions, and routes its two buttons, Start to
 * Activity_create and More to CreationActivity. onCreate can send two permission requests in a
 * row. The first covers four permissions with code 1 through requestPermissions. The second runs
 * on Android 6.0 and later and covers ten permissions with code 10. Back only sets the slide
 * transition and never calls super, so this screen stays open on Back.
 */
package com.telvolor.birthdaysong.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvolor.birthdaysong.R;

import java.util.Random;

import unnamed.ActivityPermissions;
import unnamed.ContextPermissions;
import unnamed.BaseActivity;
import unnamed.AppHelper;

public class MainstartActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "MainstartActivity";
    AdView adView;
    LinearLayout moreButton;
    private AppHelper manager;
    /**
     * Holds a value from 0 to 9, drawn in onCreate.
     */
    private int randomDigit;
    LinearLayout startButton;

    public void onCreate(Bundle savedInstanceState) {
        AdRequest adRequest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainstart);
        adRequest = new AdRequest.Builder().build();
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.SMART_BANNER);
        this.adView = (AdView) findViewById(R.id.ad_video_one);
        this.adView.loadAd(adRequest);
        this.manager = AppHelper.getInstance(this);
        this.startButton = (LinearLayout) findViewById(R.id.Start);
        this.moreButton = (LinearLayout) findViewById(R.id.More);
        this.startButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        // The four-permission request is sent first; the check below can start a second request
        // before the first is answered.
        requestPermissions();
        // Runtime permission checks apply from API 23 (M); on older versions permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks if at least one of the ten permissions is missing; the request code is 10.
            if ((ContextPermissions.checkPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.CHANGE_CONFIGURATION") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.RECEIVE_BOOT_COMPLETED") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.VIBRATE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(getApplicationContext(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)) {
                ActivityPermissions.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS", "android.permission.READ_SMS", "android.permission.CHANGE_CONFIGURATION", "android.permission.RECEIVE_SMS", "android.permission.READ_PHONE_STATE", "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.VIBRATE", "android.permission.CAMERA"}, 10);
            }
        }
        // nextInt(100000) gives 0 to 99999 and % 10 keeps the last digit: 48213 gives 3.
        this.randomDigit = new Random().nextInt(100000) % 10;
        this.randomDigit = new Random().nextInt(100000) % 10;
        this.randomDigit = new Random().nextInt(100000) % 10;
        this.randomDigit = new Random().nextInt(100000) % 10;
    }

    /**
     * Asks when any of the four permissions is denied and at least one of them has no rationale to
     * show; the request code is 1.
     */
    void requestPermissions() {
        if ((ContextPermissions.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED || ContextPermissions.checkPermission(this, "android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED) && (!ActivityPermissions.shouldShowRationale(this, "android.permission.READ_EXTERNAL_STORAGE") || !ActivityPermissions.shouldShowRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") || !ActivityPermissions.shouldShowRationale(this, "android.permission.RECORD_AUDIO") || !ActivityPermissions.shouldShowRationale(this, "android.permission.WRITE_SETTINGS"))) {
            ActivityPermissions.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.WRITE_SETTINGS"}, 1);
        }
    }

    /**
     * Views other than Start and More return without starting anything.
     */
    public void onClick(View v) {
        Intent nextScreen;
        switch (v.getId()) {
            case R.id.Start:
                nextScreen = new Intent(this, Activity_create.class);
                break;
            case R.id.More:
                nextScreen = new Intent(this, CreationActivity.class);
                break;
            default:
                return;
        }
        startActivity(nextScreen);
    }

    /**
     * super.onBackPressed is not called, so Back leaves this activity open and only sets the slide
     * transition.
     */
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
    }

    /**
     * Empty override: pointer capture changes are ignored.
     */
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
