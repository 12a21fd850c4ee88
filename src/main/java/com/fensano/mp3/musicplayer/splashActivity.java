package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class splashActivity extends AppCompatActivity {

    private Activity activity;
    // Holds the delayed start of MainActivity, which onDestroy cancels.
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity=this;

        // Counts launches. With nothing stored it starts from 0, so the first launch stores 1.
        int skipRateOpenAppCount = PrefHelper.getInt("skip_rate_open_app_count_key",0)+1;
        PrefHelper.putInt("skip_rate_open_app_count_key",skipRateOpenAppCount);

        // Opens MainActivity after 500 ms, unless the splash was left before. finish() removes the
        // splash from the back stack, so Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent=new Intent(activity,MainActivity.class);
                startActivity(intent);
                finish();

            }
        },500);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }




}
