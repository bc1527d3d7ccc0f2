/*
 * Home screen that gates the app's two main flows on network connectivity. onCreate warns with a
 * dialog when offline and wires the Next and Merge buttons. Each button re-checks connectivity
 * when tapped, then either shows the progress overlay and opens MainstartActivity or
 * Activity_create, or repeats the warning. onResume clears the whole "file" SharedPreferences
 * store, so the labels and "audio" flag Activity_create uses start empty whenever this screen
 * returns.
 */
package com.telvolor.birthdaysong.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telvolor.birthdaysong.R;

import unnamed.BaseActivity;
import unnamed.ConnectionDetector;

public class Activity_home extends BaseActivity {
    RelativeLayout progressBar;
    ConnectionDetector internetChecker;
    /**
     * Builds a fresh ConnectionDetector, replacing the field, and only warns; the dialog does not
     * stop the rest of onCreate.
     */
    void checkInternet()
    {
        internetChecker = new ConnectionDetector(getApplicationContext());
        if (!internetChecker.isConnected())
        {
            AlertDialog.Builder internetAlert = new AlertDialog.Builder(this);
            internetAlert.setTitle("Internet Connection Required");
            internetAlert.setMessage("Please connect to working Internet connection");
            internetAlert.setPositiveButton("Ok",new InternetAlertOkListener());
            internetAlert.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        // Overlay that both button listeners make visible just before calling startActivity.
        progressBar=findViewById(R.id.rl_progressbar_main);
        internetChecker=new ConnectionDetector(getApplicationContext());

        checkInternet();
        final Button next=findViewById(R.id.Next);
        next.setOnClickListener(new NextClickListener());
        final Button merge=findViewById(R.id.merge);
        merge.setOnClickListener(new MergeClickListener());


    }
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("file", Context.MODE_PRIVATE);
        // Runs on every resume, including the first after onCreate; commit stores the cleared
        // state before returning.
        sharedPreferences.edit().clear().commit();
    }
    class NextClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // Connectivity is checked at tap time, so a connection restored after the startup
            // warning lets the user go on.
            if (internetChecker.isConnected())
            {
                progressBar.setVisibility(View.VISIBLE);
                startActivity(new Intent(Activity_home.this, MainstartActivity.class));
            }
            else {
                AlertDialog.Builder internetAlert = new AlertDialog.Builder(Activity_home.this);
                internetAlert.setTitle("Internet Connection Required");
                internetAlert.setMessage("Please connect to working Internet connection");
                internetAlert.setPositiveButton("Ok",new NextAlertOkListener());
                internetAlert.show();
            }

        }
        /**
         * Empty listener: the dialog closes itself when OK is tapped and the user stays on this
         * screen.
         */
        class NextAlertOkListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }

    }
    class MergeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // Same check as Next, but a connected tap opens Activity_create.
            if (internetChecker.isConnected())
            {
                progressBar.setVisibility(View.VISIBLE);
                startActivity(new Intent(Activity_home.this, Activity_create.class));
            }
            else {
                AlertDialog.Builder internetAlert = new AlertDialog.Builder(Activity_home.this);
                internetAlert.setTitle("Internet Connection Required");
                internetAlert.setMessage("Please connect to working Internet connection");
                internetAlert.setPositiveButton("Ok",new MergeAlertOkListener());
                internetAlert.show();
            }

        }
        class MergeAlertOkListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }
    }
    /**
     * Serves the startup warning from checkInternet and, like the other OK listeners, only lets
     * the dialog close.
     */
    class InternetAlertOkListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
}
