/*
 * Shows a full-screen banner, creates the shared InterstitialAd and starts loading it, then posts
 * a task that opens Activity_home after SPLASH_DELAY. Finishing after the start keeps back from
 * returning to this screen.
 */
package com.telvolor.birthdaysong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telvolor.birthdaysong.R;

import unnamed.BaseActivity;

/**
 * Launcher. Starts loading the interstitial that later screens show, then opens the start screen
 * after a short pause.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Milliseconds, so the pause is 2 s.
     */
    private static final int SPLASH_DELAY = 2000;
    /**
     * Static, so later screens reach this same ad object and whatever it has loaded.
     */
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView banner = new ImageView(this);
        banner.setImageResource(R.drawable.banner);
        setContentView(banner);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, Activity_home.class));
                finish();
            }
        }, SPLASH_DELAY);
    }
}
